// Stand-in for the Amazon APS SDK (not served here): a blank interstitial; every fetch succeeds and every show is
// closed at once.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdInterstitial {
    private final View adView;
    private final DTBAdInterstitialListener listener;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.adView = new View(context);
        this.listener = listener;
    }

    /**
     * Posts onAdLoaded to the main looper.
     */
    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(adView));
    }

    /**
     * Posts onAdOpen, then onAdClosed, to the main looper.
     */
    public void show() {
        // Closed at once here, unlike the APS SDK, which waits for the user.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> listener.onAdOpen(adView));
        mainHandler.post(() -> listener.onAdClosed(adView));
    }
}
