/*
 * Checks the conditions under which each ad-related job acts or stays away. The consent helpers of
 * MainActivity are fed IAB TCF strings written into the default prefs. The job tests start from
 * Launch.quiet with chosen keys left due, and detect each job by what it leaves: a showing dialog,
 * a moved deadline or a key that stays absent.
 */
package ir.tv.remote.control.samcontrol;

import static ir.tv.remote.control.samcontrol.Launch.idle;
import static ir.tv.remote.control.samcontrol.Launch.now;
import static ir.tv.remote.control.samcontrol.Launch.prefs;
import static ir.tv.remote.control.samcontrol.Launch.quiet;
import static ir.tv.remote.control.samcontrol.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules the rate prompt, consent, banner and interstitial jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final long MINUTE = 60000;
    /**
     * A vendor bit string of length 755 with only its last character set; TCF positions count from
     * 1, so this grants vendor 755 alone.
     */
    private static final String VENDOR_755 = "0".repeat(754) + "1";

    @Test
    public void consentHoldsWithoutGdprOrWithVendor755AndPurposesByConsentOrLegitimateInterest() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing stored, GDPR does not apply and consent holds without any strings.
        assertFalse(MainActivity.gdprApplies(app));
        assertTrue(MainActivity.hasUserConsent(app));
        assertTrue(consent("1111111111", VENDOR_755, "", ""));
        // purpose 1 by consent, 2, 7, 9 and 10 by legitimate interest
        assertTrue(consent("1", VENDOR_755, VENDOR_755, "0100001011"));
        assertTrue(consent("", "", "", "01000011111"));
    }

    @Test
    public void consentFailsWhenAPurposeIsMissingOrNothingIsStored() {
        assertFalse(consent("1111111101", VENDOR_755, "", "")); // purpose 9 missing
        assertFalse(consent("", "", "", ""));
        // Storing IABTCF_gdprApplies as 1 is what makes gdprApplies true here.
        assertTrue(MainActivity.gdprApplies(RuntimeEnvironment.getApplication()));
    }

    private static boolean consent(String purposes, String vendors, String vendorLi, String purposeLi) {
        prefs().edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_VendorLegitimateInterests", vendorLi)
                .putString("IABTCF_PurposeLegitimateInterests", purposeLi).commit();
        return MainActivity.hasUserConsent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ratePromptStaysAwayOnceSeenRatedShownFourTimesOrBeforeTtr() {
        // Each case leaves "ttr" due and blocks the prompt with one other key: a full-screen item
        // already shown, "r" set, or "rs" at 4; the last case keeps "ttr" in the future.
        assertFalse(rateDialogShows(quiet("ttr").putBoolean("fs_shown", true)));
        assertFalse(rateDialogShows(quiet("ttr").putBoolean("r", true)));
        assertFalse(rateDialogShows(quiet("ttr").putLong("rs", 4)));
        assertFalse(rateDialogShows(quiet()));
    }

    private static boolean rateDialogShows(SharedPreferences.Editor prefs) {
        prefs.commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog can be another one, so the rate layout's about_rate view is looked
        // for; dismissing it stops the next case from finding it still showing.
        boolean shows = dialog.isShowing() && dialog.findViewById(R.id.about_rate) != null;
        dialog.dismiss();
        return shows;
    }

    @Test
    public void consentFormWaitsForBConsentRenewAndTheRateDialogAndComesOnce() {
        // The first two cases each keep one of "B" or "consentRenew" an hour ahead; only the
        // fourth case is fully due, and the fifth finds consent already obtained.
        assertFalse(consentFormShows(quiet("consentRenew", "active_device_uuid")));
        assertFalse(consentFormShows(quiet("B", "active_device_uuid")));
        assertFalse(consentFormShows(quiet("B", "consentRenew", "ttr", "MW", "si"))); // rate dialog up; no banner moves "B"
        assertTrue(consentFormShows(quiet("B", "consentRenew", "active_device_uuid")));
        assertFalse(consentFormShows(quiet("B", "consentRenew", "active_device_uuid"))); // status 3 now
    }

    private static boolean consentFormShows(SharedPreferences.Editor prefs) {
        prefs.commit();
        long renew = prefs().getLong("consentRenew", 0);
        start();
        // The form is seen only through its moving "consentRenew", so a start that leaves the
        // committed value unchanged counts as not shown.
        return prefs().getLong("consentRenew", 0) != renew;
    }

    @Test
    public void aDueInterstitialComesBeforeTheResumeAdAndTheBannerAndTheResumeAdNeedsIend() {
        // With every job due, the interstitial shown at start wins: "si" moves 25 minutes ahead
        // and "B" stays absent.
        quiet("MW", "si", "AW", "ei", "B").putBoolean("iend", true).commit();
        long before = now();
        MainActivity activity = start();
        assertEquals(before + 25 * MINUTE, prefs().getLong("si", 0), MINUTE);
        assertFalse(prefs().contains("B")); // no banner loaded
        // Removing "si" makes the next call reveal whether a resume ad was armed, since showing
        // one would write it again.
        prefs().edit().remove("si").commit();
        activity.showResumeInterstitial();
        assertFalse(prefs().contains("si")); // no resume ad armed

        quiet("AW", "ei").commit(); // "iend" off
        start().showResumeInterstitial();
        // Without "iend", the resume call shows nothing and "fs_shown" stays false.
        assertFalse(prefs().getBoolean("fs_shown", false));
    }

    @Test
    public void anInterstitialLoadedWhilePausedIsShownOnTheNextResume() {
        quiet("MW", "si").commit();
        ActivityController<MainActivity> controller = Launch.resumed();
        // Pausing before the posted work runs lets the load finish while paused; the ad is held,
        // so "si" stays unset.
        controller.pause();
        idle(10);
        assertFalse(prefs().contains("si"));
        prefs().edit().putLong("MW", now() + 3600000).commit(); // no new load is due
        long before = now();
        controller.resume();
        idle(2);
        // The resume shows the held ad, which pushes "si" 25 minutes from the resume.
        assertEquals(before + 25 * MINUTE, prefs().getLong("si", 0), MINUTE);
    }

    @Test
    public void bannerWaitsForB() {
        // quiet with no keys passed keeps "B" an hour ahead, so no banner loads and banner_status
        // stays visible.
        quiet().commit();
        long b = prefs().getLong("B", 0);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_status).getVisibility());
        assertEquals(b, prefs().getLong("B", 0));
    }
}
