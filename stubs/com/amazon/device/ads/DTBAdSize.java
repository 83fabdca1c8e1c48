// Stand-in for the Amazon APS SDK (not served here): a slot size of a bid request; it carries no values.
package com.amazon.device.ads;

public class DTBAdSize {
    private DTBAdSize() {
    }

    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
        }
    }
}
