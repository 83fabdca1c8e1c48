// Stand-in for the User Messaging Platform SDK (not served here): a blank consent form that is dismissed at once and
// stores nothing.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    ConsentForm() {
    }

    /**
     * Marks the form as shown, then posts the dismissed listener, with a null FormError, to the
     * main looper.
     */
    public void show(Activity activity, final OnConsentFormDismissedListener dismissedListener) {
        ConsentInformation.setFormShown(activity);
        new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
