// Stand-in for the User Messaging Platform SDK (not served here): a form is always available and the consent status,
// kept in memory per application, is 2 (required) until a form has been shown there and 3 (obtained) after.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /** The application in which a form was last shown; any other application starts again at 2. */
    private static Context formShownIn;

    private final Context applicationContext;

    ConsentInformation(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return formShownIn == applicationContext ? 3 : 2;
    }

    /**
     * Posts the success listener to the main looper.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // The failure listener and parameters are ignored, so this always succeeds; the real SDK
        // asks a server and can report a failure.
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    static void setFormShown(Context context) {
        formShownIn = context.getApplicationContext();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
