// Stand-in for the Amazon APS SDK (not served here): events of an APS interstitial.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdOpen(View view);

    void onImpressionFired(View view);

    void onAdLeftApplication(View view);

    void onAdClosed(View view);

    void onAdClicked(View view);
}
