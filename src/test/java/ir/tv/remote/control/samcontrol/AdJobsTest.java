/*
 * Runs MainActivity under Robolectric and checks what each timed job leaves behind: the rate
 * prompt, the consent form, the banner and the interstitial. Each scenario begins with
 * Launch.quiet, which pushes every deadline an hour out and leaves only the named keys unset so
 * those jobs fall due. It then inspects dialogs, views, started intents and the deadlines written
 * to the default prefs. Deadlines are compared with a tolerance because they are taken from the
 * clock during a start that also idles ten seconds.
 */
package ir.tv.remote.control.samcontrol;

import static ir.tv.remote.control.samcontrol.Launch.idle;
import static ir.tv.remote.control.samcontrol.Launch.now;
import static ir.tv.remote.control.samcontrol.Launch.prefs;
import static ir.tv.remote.control.samcontrol.Launch.quiet;
import static ir.tv.remote.control.samcontrol.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt, consent, banner and interstitial, through MainActivity as the app joins itself. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private static final long MINUTE = 60000;

    @Test
    public void ratePromptShowsWhenDueAndRateOpensTheStoreListingAndMaybeLaterClosesIt() {
        // Only "ttr" is left due; "rs" starts at 3 and the showing raises it to 4.
        quiet("ttr").putLong("rs", 3).commit();
        long before = now();
        start();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(4, prefs().getLong("rs", 0));
        // Showing pushes "ttr" 25 minutes on: a prompt at time t falls due again at t + 1,500,000
        // ms.
        assertEquals(before + 25 * MINUTE, prefs().getLong("ttr", 0), MINUTE);

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // Rate stores "r", which keeps later prompts away, and opens the Play Store app on a
        // market: URI.
        assertTrue(prefs().getBoolean("r", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ir.tv.remote.control.samcontrol", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // A fresh quiet start clears "r", so the prompt can show again.
        quiet("ttr").commit();
        start();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(1);
        assertFalse(rate.isShowing());
        assertFalse(prefs().getBoolean("r", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A phone with a browser and no store app: the web listing opens instead. */
    @Test
    public void rateWithoutTheStoreAppOpensTheWebListing() throws Exception {
        quiet("ttr").commit();
        // checkActivities makes starting an unresolvable intent throw, so the store-app intent
        // fails and the browser's https filter registered below takes the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        start();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent listing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=ir.tv.remote.control.samcontrol", listing.getDataString());
        assertNull(listing.getPackage());
    }

    /** No TV is active here: with one, the banner loaded on resume moves "B" on before the consent answer. */
    @Test
    public void consentFormShowsWhenDueAndHoldsOffTenMinutes() {
        quiet("B", "consentRenew", "active_device_uuid").commit();
        long before = now();
        start();
        // Status 3 is ConsentStatus.OBTAINED, reached once the form has run.
        assertEquals(3, UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication())
                .getConsentStatus());
        // The form holds off by moving "consentRenew" ten minutes ahead, and it sets "fs_shown" as
        // a full-screen item does.
        assertEquals(before + 10 * MINUTE, prefs().getLong("consentRenew", 0), MINUTE);
        assertTrue(prefs().getBoolean("fs_shown", false));
    }

    @Test
    public void bannerLoadsFromAdMobOrWithAmOffFromLevelPlay() {
        quiet("B").commit();
        long before = now();
        MainActivity activity = start();
        ViewGroup bannerView = activity.findViewById(R.id.banner_view);
        View adMob = bannerView.getChildAt(bannerView.getChildCount() - 1);
        assertTrue(adMob instanceof AdView);
        assertEquals(View.VISIBLE, adMob.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_status).getVisibility());
        assertTrue(prefs().getLong("B", 0) > before);

        // "am" set to false switches the banner to LevelPlay, shown in is_banner_frame.
        quiet("B").putBoolean("am", false).commit();
        activity = start();
        ViewGroup frame = activity.findViewById(R.id.is_banner_frame);
        assertTrue(frame.getChildAt(0) instanceof LevelPlayBannerAdView);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_status).getVisibility());
    }

    @Test
    public void interstitialShowsWhenDueAndTheResumeAdWhenArmed() {
        // Unset "MW" and "si" make both a load and its showing due; the ProgressDialog shown
        // during the load is closed by the end of the idle.
        quiet("MW", "si").commit();
        long before = now();
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertShown(before);

        // Unset "AW" and "ei" with "iend" true arm the resume ad; start shows nothing, so the ad
        // appears only on showResumeInterstitial.
        quiet("AW", "ei").putBoolean("iend", true).commit();
        MainActivity activity = start();
        assertFalse(prefs().getBoolean("fs_shown", false));
        before = now();
        activity.showResumeInterstitial();
        assertShown(before);
        idle(1);
        assertFalse(activity.interstitialLoaded); // cleared as the ad reports it was displayed
    }

    /**
     * Each shown interstitial moves "si" 25 minutes and "ei" one minute ahead and sets "fs_shown";
     * "ei" gets half a minute of slack because a full minute would also accept an unchanged time.
     */
    private static void assertShown(long before) {
        assertEquals(before + 25 * MINUTE, prefs().getLong("si", 0), MINUTE);
        assertEquals(before + MINUTE, prefs().getLong("ei", 0), MINUTE / 2);
        assertTrue(prefs().getBoolean("fs_shown", false));
    }
}
