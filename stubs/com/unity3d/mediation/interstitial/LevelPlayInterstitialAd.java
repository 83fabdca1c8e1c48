// Stand-in for the Unity LevelPlay SDK (not served here): a blank interstitial; every load succeeds and every show is
// closed at once.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private LevelPlayInterstitialAdListener listener;
    private boolean adReady;

    public LevelPlayInterstitialAd(String adUnitId) {
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the load to the main looper: the ad becomes ready, then onAdLoaded is called.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            adReady = true;
            if (listener != null) {
                listener.onAdLoaded(new LevelPlayAdInfo());
            }
        });
    }

    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Uses up the ad at once, then posts onAdDisplayed and onAdClosed to the main looper.
     */
    public void showAd(Activity activity) {
        adReady = false;
        final LevelPlayInterstitialAdListener current = listener;
        if (current != null) {
            final LevelPlayAdInfo adInfo = new LevelPlayAdInfo();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> current.onAdDisplayed(adInfo));
            mainHandler.post(() -> current.onAdClosed(adInfo));
        }
    }
}
