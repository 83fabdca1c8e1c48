// Stand-in for the Pangle SDK (not served here): init always succeeds.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PAGSdk {
    private PAGSdk() {
    }

    /**
     * Posts success to the main looper.
     */
    public static void init(Context context, PAGConfig config, final PAGInitCallback callback) {
        // Always succeeds here; Pangle's init can call fail.
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
