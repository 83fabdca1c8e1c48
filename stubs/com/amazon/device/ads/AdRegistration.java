// Stand-in for the Amazon APS SDK (not served here): registration and MRAID settings are accepted and ignored.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        return INSTANCE;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
