// Stand-in for the Amazon APS AdMob adapter (not served here): only named as the adapter class of the AdMob extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {
}
