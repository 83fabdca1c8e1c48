// Stand-in for the Amazon APS SDK (not served here): a bid request that always succeeds with a blank response.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize size) {
    }

    /**
     * Posts onSuccess, with a blank response, to the main looper.
     */
    public void loadAd(final DTBAdCallback callback) {
        // Always succeeds here; the APS SDK requests a bid and may fail.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new DTBAdResponse()));
    }
}
