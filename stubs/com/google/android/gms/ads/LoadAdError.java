// Stand-in for the AdMob SDK (not served here): the error type passed when an ad fails to load.
package com.google.android.gms.ads;

public class LoadAdError {
}
