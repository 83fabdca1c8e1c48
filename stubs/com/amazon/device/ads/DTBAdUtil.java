// Stand-in for the Amazon APS SDK (not served here): the AdMob extras it builds are empty.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static Bundle createAdMobBannerRequestBundle(String slotUuid, int width, int height) {
        return new Bundle();
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUuid) {
        return new Bundle();
    }
}
