// Stand-in for the Amazon APS SDK (not served here): a blank response has an empty price point and bid.
package com.amazon.device.ads;

public class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return "";
    }

    public static String getBidInfo(DTBAdResponse response) {
        return "";
    }
}
