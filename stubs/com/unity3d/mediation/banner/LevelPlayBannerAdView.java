// Stand-in for the Unity LevelPlay SDK (not served here): an empty banner view whose every load succeeds.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    private LevelPlayBannerAdViewListener bannerListener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
    }

    public void setBannerListener(LevelPlayBannerAdViewListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Posts onAdLoaded to the main looper.
     */
    public void loadAd() {
        final LevelPlayBannerAdViewListener listener = bannerListener;
        if (listener != null) {
            // Only onAdLoaded is reported; a real banner also shows an ad and reports
            // onAdDisplayed.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new LevelPlayAdInfo()));
        }
    }

    /**
     * Drops the listener, so loads started later report nothing.
     */
    public void destroy() {
        bannerListener = null;
    }

    public static class Config {
        private Config() {
        }

        public static class Builder {
            public Builder setAdSize(LevelPlayAdSize adSize) {
                return this;
            }

            public Config build() {
                return new Config();
            }
        }
    }
}
