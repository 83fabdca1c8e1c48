// Stand-in for the AdMob SDK (not served here): an empty banner view whose every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts onAdLoaded to the main looper.
     */
    public void loadAd(AdRequest adRequest) {
        // Always loads here; AdMob may call onAdFailedToLoad.
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdLoaded);
        }
    }

    /**
     * Drops the listener, so loads started later report nothing.
     */
    public void destroy() {
        adListener = null;
    }
}
