// Stand-in for the Unity LevelPlay SDK (not served here): init always succeeds.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LevelPlay {
    private LevelPlay() {
    }

    /**
     * Posts onInitSuccess to the main looper.
     */
    public static void init(Context context, LevelPlayInitRequest initRequest, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }

    public enum AdFormat {
        BANNER,
        INTERSTITIAL
    }
}
