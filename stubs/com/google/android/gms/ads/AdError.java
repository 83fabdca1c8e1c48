// Stand-in for the AdMob SDK (not served here): the error type passed when a full-screen ad fails to show.
package com.google.android.gms.ads;

public class AdError {
}
