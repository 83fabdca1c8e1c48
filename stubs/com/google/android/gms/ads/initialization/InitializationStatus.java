// Stand-in for the AdMob SDK (not served here): the result of initialisation; it carries no values.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
