/*
 * The main screen of a TV remote app. It keeps a navigation drawer of stored TVs, opens the
 * remote, apps, touchpad and settings screens, and shows banner and interstitial ads from AdMob
 * (with APS bids), LevelPlay and an APS fallback. It also starts Pangle, runs the consent check,
 * shows the rate and about dialogs, and fetches a remote ad config. Most of the coordination goes
 * through SharedPreferences: keys such as "MW", "AW", "si", "ei", "B", "ttr" and "nxt_conf" hold
 * deadlines in epoch milliseconds and are compared with the current time. onCreate seeds these
 * keys, reads the ad flags, builds the drawer and starts the SDKs. onResume then calls
 * checkConnectionAndShowAds, which picks between showing or loading an interstitial, arming a
 * resume ad, or loading a banner. The instance flags isResumed, interstitialPending,
 * resumeAdPending and interstitialLoaded are shared between those paths and the asynchronous SDK
 * callbacks.
 */
package ir.tv.remote.control.samcontrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.ConsumerIrManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.MRAIDPolicy;
import com.amazon.device.ads.SDKUtilities;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.StringRequest;
import com.mopub.volley.toolbox.Volley;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import ir.tv.remote.control.samcontrol.ui.main.RemoteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;

import w4.Constants;

public class MainActivity extends AppCompatActivity {
    /**
     * All delayed work goes through this one handler: the 9 s load timeout, the 1 s banner
     * polling, the delayed interstitial show and the add-TV broadcast. onDestroy clears it with
     * removeCallbacksAndMessages(null), so none of these run after the activity is destroyed.
     */
    private Handler handler = new Handler();
    private TextView statusText;
    /**
     * Chooses the AdMob paths (true) or the LevelPlay paths (false) for banners and interstitials.
     * onCreate overwrites this initial value from the "am" preference.
     */
    private boolean useAdMob = true;
    /**
     * When true, the AdMob branch may also arm a LevelPlay resume ad, and initSdks starts
     * LevelPlay alongside AdMob. onCreate overwrites it from "iend", which defaults to false
     * there.
     */
    private boolean iendEnabled = true;
    /**
     * Read from "aend". When true, a failed AdMob interstitial load also tries
     * loadDtbInterstitialFallback.
     */
    private boolean fallbackAdEnabled = false;
    /**
     * Gates the Pangle SDK initialisation in initSdks.
     */
    private boolean pangleEnabled = true;
    private SharedPreferences prefs;
    private AppBarConfiguration appBarConfig;
    private NavController navController;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ProgressDialog progressDialog;
    private FrameLayout bannerFrame;
    private int configLoading = 1;
    private AdView adMobBanner;
    /**
     * Set only by LevelPlay's onInitSuccess. retryShowBanner polls it before loading the LevelPlay
     * banner, and the AdMob banner failure path checks it before starting LevelPlay.
     */
    private boolean levelPlayInitialized = false;
    /**
     * True while a show is wanted. It is set by scheduleLoadTimeout and by the show paths in
     * showInterstitialIfReady. It is cleared by onInterstitialShown and by the 9 s timeout.
     * showInterstitialAd shows nothing while it is false, so an ad that loads after the timeout is
     * kept but not shown.
     */
    private boolean interstitialPending;
    /**
     * Set by armResumeAd and cleared only inside showResumeInterstitial after a LevelPlay ad has
     * actually been shown.
     */
    private boolean resumeAdPending;
    /**
     * Holds a loaded AdMob interstitial until it is shown or fails to show.
     * showInterstitialIfReady tests it for null to decide whether to show it or load a new one.
     */
    private InterstitialAd adMobInterstitial;
    private LevelPlayInterstitialAd levelPlayInterstitial = null;

    /**
     * Static, so it is shared by every instance of the activity. onResume sets it, and both
     * onPause and onDestroy clear it. Every show path and loadBanner check it, so no ad is shown
     * while the screen is not in front.
     */
    private static boolean isResumed;
    private LevelPlayBannerAdView bannerView;

    /**
     * Set on first run. While it is true, onResume shows the about dialog instead of considering
     * the rate dialog.
     */
    public static boolean showAboutOnResume = false;

    /**
     * LevelPlay readiness flag. loadLevelPlayInterstitial and every LevelPlay display, click,
     * info-change, close and load-failure callback clear it. showInterstitialAd sets it, and that
     * method also runs on the AdMob path.
     */
    boolean interstitialLoaded = false;
    /**
     * True from the moment the rate dialog is shown until "Maybe later" is pressed. While it is
     * true, the consent form is not offered.
     */
    boolean rateDialogShown = false;

    /**
     * Static result of the last hasUserConsent purpose and vendor check. It is set to true when
     * GDPR does not apply.
     */
    private static boolean consentGranted = true;

    /**
     * Goes through dismissSafely, so it is fine to call when no dialog exists or when the dialog
     * is already hidden. Many paths call it for that reason.
     */
    private void hideProgress() {
        Log.d("IRLOG ", "hideProgress");
        dismissSafely(progressDialog);
    }

    /**
     * All five conditions must hold. 2 is ConsentStatus.REQUIRED in the UMP SDK. The banner
     * deadline "B" and the "consentRenew" deadline must both be in the past, and no rate dialog
     * may be open. For example, after showConsentForm runs at time T, "consentRenew" is T+600000,
     * so the form is not offered again before T+10 min.
     */
    private void showConsentFormIfRequired(final ConsentInformation consentInformation) {
        if (consentInformation.isConsentFormAvailable()
                && consentInformation.getConsentStatus() == 2
                && new Date().after(new Date(prefs.getLong("B", 0)))
                && new Date(prefs.getLong("consentRenew", 0)).before(new Date())
                && !rateDialogShown) {
            // Form load errors go to ignoreConsentLoadError and are dropped. The form is then not
            // shown on this pass.
            UserMessagingPlatform.loadConsentForm(
                    this,
                    this::showConsentForm,
                    MainActivity::ignoreConsentLoadError);
        }
    }

    /**
     * Sets interstitialLoaded to true before anything else. showInterstitialIfReady and
     * showResumeInterstitial read that flag. Nothing is shown unless the activity is resumed and a
     * show was requested (interstitialPending). The AdMob path records the show before calling
     * show(). The LevelPlay path only shows an ad that reports it is ready.
     */
    private void showInterstitialAd() {
        interstitialLoaded = true;
        hideProgress();
        // When the activity is not resumed or no show is pending, the loaded AdMob ad stays in
        // adMobInterstitial. The next showInterstitialIfReady then shows it after 1 s.
        if (isResumed && interstitialPending) {
            if (useAdMob) {
                if (adMobInterstitial != null) {
                    onInterstitialShown();
                    adMobInterstitial.show(this);
                }
            } else {
                // Needs levelPlayInterstitial to exist. initLevelPlay creates it, and initSdks
                // runs initLevelPlay whenever useAdMob is false.
                if (levelPlayInterstitial != null && levelPlayInterstitial.isAdReady()) {
                    levelPlayInterstitial.showAd(this);
                }
            }
        }
    }

    private void showConsentForm(ConsentForm consentForm) {
        // Writes the 10-minute renew deadline, then marks fs_shown. The code sets fs_shown to true
        // in several places and never back to false, so once it is true, shouldShowRateDialog
        // always returns false.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("consentRenew", new Date().getTime() + 600000);
        ed.commit();
        ed.putBoolean("fs_shown", true);
        ed.commit();
        // Once the form is dismissed, recheckConsent recomputes the stored consent result from the
        // values the form has written.
        consentForm.show(
                this,
                this::recheckConsent);
    }

    /**
     * Records that a full-screen ad was shown, for both the AdMob and the LevelPlay resume paths.
     */
    private void onInterstitialShown() {
        interstitialPending = false;
        hideProgress();
        SharedPreferences.Editor ed = prefs.edit();
        // "si" blocks a new interstitial load in showInterstitialIfReady until it passes. "ei"
        // does the same for the resume-ad branch. So right after a show, a resume within 1 min
        // only loads the banner.
        ed.putLong("si", new Date().getTime() + 1500000); // 25 min
        ed.putLong("ei", new Date().getTime() + (60000)); // 1min
        ed.putBoolean("fs_shown", true);
        ed.commit();
    }

    private static void ignoreConsentLoadError(FormError formError) {
    }

    /**
     * statusText is bound in onCreate. The null check covers calls that arrive before that.
     */
    public void setStatusText(String text) {
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Posts a local broadcast with action "broadcast" and extra "intent"="new_tv". Only receivers
     * registered with this app's LocalBroadcastManager get it.
     */
    private void sendAddNewTvBroadcast() {
        Intent intent = new Intent("broadcast");
        intent.putExtra("intent", "new_tv");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Log.d("IRLOG ", "startAddNewTV");
    }

    /**
     * Storing "r"=true makes shouldShowRateDialog return false from now on, so the rate dialog
     * never shows again.
     */
    private void onRateConfirmed(DialogInterface dialog, int which) {
        SharedPreferences.Editor ed = prefs.edit();

        ed.putBoolean("r", true);
        ed.commit();
        openPlayStoreListing();
    }

    /**
     * The boolean result is discarded. The only lasting effect is the update of the static
     * consentGranted field.
     */
    private void recheckConsent(FormError formError) {
        hasUserConsent(this);
    }

    /**
     * Clearing rateDialogShown lets showConsentFormIfRequired show the consent form again.
     */
    private void onRateDismissed(DialogInterface dialog, int which) {
        dialog.cancel();
        rateDialogShown = false;
    }

    /**
     * Runs 9 s after scheduleLoadTimeout. Posted timeouts are never cancelled, so each
     * loadInterstitial call adds its own. A timeout from an earlier request can also clear a show
     * that was requested later.
     */
    private void onLoadTimeout() {
        resetInterstitialState();
    }

    /**
     * Polls once a second until LevelPlay reports init success, then loads the banner. There is no
     * retry limit. If init never succeeds, the polling keeps going until the activity is destroyed.
     */
    private void retryShowBanner() {
        if (!levelPlayInitialized) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryShowBanner();
                }
            }, 1000);
        } else if (bannerView != null) {
            Log.d("IRLOG ", "mIronSourceBannerLayout.loadAd");
            bannerView.loadAd();
        }

    }

    /**
     * The APS 320x50 bid bundle is attached as network extras for APSAdMobCustomEvent, so the APS
     * bid is sent along with the AdMob banner request. If the AdView has not been created, nothing
     * happens.
     */
    private void loadAdMobBanner() {
        if (adMobBanner != null) {
            Bundle extras = DTBAdUtil.createAdMobBannerRequestBundle("APS_BANNER_SLOT_ID", 320, 50);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(APSAdMobCustomEvent.class, extras)
                    .build();
            adMobBanner.loadAd(adRequest);
        }
    }

    /**
     * Both APS outcomes lead to retryShowBanner, so the LevelPlay banner loads whether the APS
     * request succeeds or fails. The only difference is that the failure message is logged.
     */
    private void loadLevelPlayBanner() {
        Log.d("IRLOG ", "loadIronSourceBanner");
        if (bannerView != null) {
            DTBAdRequest adLoader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY));
            adLoader.setSizes(new DTBAdSize(320, 50, "APS_BANNER_SLOT_ID"));
            adLoader.loadAd(new DTBAdCallback() {

                @Override
                public void onFailure(@NonNull AdError adError) {
                    Log.d("IRLOG ", "APS onFailure" + adError.getMessage());
                    retryShowBanner();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {

                    retryShowBanner();
                }
            });
        }
    }

    /**
     * Used by the load timeout. It clears the show request and closes the spinner but keeps any ad
     * that is still loading.
     */
    private void resetInterstitialState() {
        interstitialPending = false;
        hideProgress();
    }

    /**
     * Sets interstitialPending before the load starts. A load callback that arrives within 9000 ms
     * can then show the ad through showInterstitialAd.
     */
    private void scheduleLoadTimeout() {
        interstitialPending = true;
        handler.postDelayed(this::onLoadTimeout, 9000);
    }

    private void openPlayStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the Play Store app first. If no activity handles the market URI, it retries with
        // the web URL on the same intent, with the store package cleared.
        intent.setData(Uri.parse("market://details?id=ir.tv.remote.control.samcontrol")).setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id" +
                    "=ir.tv.remote.control.samcontrol")).setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * The resume flag is set before loading, so showResumeInterstitial can show the ad once
     * interstitialLoaded turns true. Precondition: initLevelPlay must have run. Every caller in
     * this class reaches it only when useAdMob is false or iendEnabled is true, which are the
     * cases where initSdks started LevelPlay.
     */
    private void armResumeAd() {
        resumeAdPending = true;
        loadDtbInterstitial();
    }

    /**
     * Switches the active TV. It resets the icon and check state of every stored-TV item, shows
     * touchpad and apps only for devices whose mode is above 2 (mode 3 shows them, mode 2 hides
     * them), and hides "add TV" on phones with an IR emitter. It then marks the chosen item as
     * checked.
     */
    private void selectDevice(MenuItem menuItem) {
        // The menu item id is the device hash that loadPairedDevices used. Its decimal string is
        // the preference key of the serialised TV.
        RemoteFragment.TV device = RemoteFragment.TV.create(prefs.getString(String.valueOf(menuItem.getItemId()), null));
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (R.id.paired_tvs == menu.getItem(i).getGroupId() && R.id.addTV != menu.getItem(i).getItemId()) {
                menu.getItem(i).setIcon(R.drawable.ic_baseline_tv_24).setChecked(false);
            }
            if (R.id.fragment_touchpad == menu.getItem(i).getItemId() || R.id.fragment_apps == menu.getItem(i).getItemId()) {
                menu.getItem(i).setVisible(device.getMode() > 2);
                menu.getItem(i).setEnabled(device.getMode() > 2);
            }
            if (menu.getItem(i).getItemId() == R.id.addTV) {
                menu.getItem(i).setVisible(!hasIrEmitter());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("active_device_uuid", String.valueOf(menuItem.getItemId()));
        // Pops the remote screen inclusively before navigating. This recreates the remote fragment
        // with the new "active_device_uuid" argument instead of reusing the old instance.
        navController.popBackStack(R.id.fragment_remote, true);
        navController.navigate(R.id.fragment_remote, bundle);
        menuItem.setIcon(R.drawable.ic_baseline_live_tv_24);
        menuItem.setChecked(true);
    }

    /**
     * Keeps two strips on the left edge, each 50 px wide and 99 dp tall, out of the system back
     * gesture, one above and one below a centre 40 dp below mid-screen. Example: height 2000 px
     * and xdpi 320 give 40 dp=80 px and 99 dp=198 px. The centre is then 1080, the up strip spans
     * 882–1080 and the down strip 1080–1278.
     */
    private void setGestureExclusion(View drawerLayout) {
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int volumeButtonsCenter = (screenHeight / 2) + dpToPx(40);
        int volumeButtonsHeight = dpToPx(99);
        Rect volumeUpRect = new Rect();
        Rect volumeDownRect = new Rect();
        List<Rect> volumeButtonsRects = Arrays.asList(volumeDownRect, volumeUpRect);

        volumeDownRect.set(0, volumeButtonsCenter, 50, volumeButtonsCenter + volumeButtonsHeight);
        volumeUpRect.set(0, volumeButtonsCenter - volumeButtonsHeight, 50, volumeButtonsCenter);

        // setSystemGestureExclusionRects exists only from Android Q (API 29) onwards, which is why
        // onCreate calls this method behind an SDK check.
        drawerLayout.setSystemGestureExclusionRects(volumeButtonsRects);
    }

    private boolean hasActiveDevice() {
        return prefs.getString("active_device_uuid", null) != null;
    }

    private void onLevelPlayInterstitialLoadFailed(LevelPlayAdError levelPlayAdError) {
        interstitialLoaded = false;
        hideProgress();
    }

    /**
     * Scales by the physical horizontal dpi instead of the logical density, with DENSITY_DEFAULT
     * being 160. Example: xdpi 320 gives a factor of 2.0, so 99 dp becomes 198 px. The result is
     * rounded to the nearest pixel.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Creates the dialog once and reuses it. It is not cancelable, so only hideProgress closes it.
     * The isFinishing check keeps it from being shown on an activity that is closing.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Loading...");
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            Log.d("IRLOG ", "show!!");
            progressDialog.show();
        }
    }

    /**
     * Each check can veto the dialog. A full-screen ad or consent form has already been shown
     * (fs_shown), the user has already rated ("r"), or the dialog has been shown too often ("rs"
     * above 3). Since showRateDialog raises "rs" after its check, the dialog can appear at most
     * four times, with rs going 0 to 3.
     */
    private boolean shouldShowRateDialog() {
        if (prefs.getBoolean("fs_shown", false)) {
            return false;
        }
        if (prefs.getBoolean("r", false)) {
            return false;
        }
        if (prefs.getLong("rs", 0) > 3) {
            return false;
        }
        // "ttr" is set to install+1,000,000 ms (about 16.7 min) on first run and pushed 25 min
        // ahead on each show. The dialog waits until that time has passed.
        return new Date().after(new Date(prefs.getLong("ttr", 0)));
    }

    /**
     * interstitialLoaded is cleared here. The LevelPlay onAdLoaded callback sets it back to true
     * through showInterstitialAd.
     */
    private void loadLevelPlayInterstitial() {
        // Precondition: levelPlayInterstitial must be non-null, so initLevelPlay must already have
        // run.
        interstitialLoaded = false;
        levelPlayInterstitial.loadAd();
    }

    /**
     * With forced false, loadBanner uses AdMob when useAdMob is set and LevelPlay otherwise.
     */
    private void tryLoadBanner() {
        loadBanner(false);
    }

    /**
     * Adds every stored device to the drawer's paired-TV group, under its hash as item id, so
     * selecting it runs selectDevice.
     */
    private void loadPairedDevices() {
        // The "devices" set holds device hash strings. Each hash is also the key of that device's
        // serialised TV. isPairedDevice later matches String.valueOf(item id) against this set, so
        // selection relies on getHash() being the decimal form of getHashInt().
        Set<String> devices = prefs.getStringSet("devices", new HashSet<>());
        Log.d("IRLOG ", "devices: " + devices);
        for (String deviceId : devices) {
            RemoteFragment.TV tv = RemoteFragment.TV.create(prefs.getString(deviceId, null));
            navigationView.getMenu().add(R.id.paired_tvs, tv.getHashInt(), Menu.NONE, tv.getFriendlyName()).setIcon(R.drawable.ic_baseline_tv_24).setCheckable(true);
        }
    }

    /**
     * Catches everything, because dismiss can throw when the dialog's window is no longer
     * attached. A failure is only printed.
     */
    private void dismissSafely(ProgressDialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last-resort APS interstitial used after an AdMob load failure when "aend" is on. A failed
     * bid is ignored. On success, the ad is fetched with the bid info and, if the activity is
     * still resumed, shown at once.
     */
    private void loadDtbInterstitialFallback() {
        final DTBAdRequest loader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION));
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize("APS_INTERSTITIAL_SLOT_ID"));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {

            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                SDKUtilities.getPricePoint(response);

                String bidInfo = SDKUtilities.getBidInfo(response);
                DTBAdInterstitial interstitial = new DTBAdInterstitial(getBaseContext(), new DTBAdInterstitialListener() {
                    @Override
                    public void onAdLoaded(View view) {
                    }

                    @Override
                    public void onAdFailed(View view) {
                    }

                    @Override
                    public void onAdOpen(View view) {
                    }

                    @Override
                    public void onImpressionFired(View view) {
                    }

                    @Override
                    public void onAdLeftApplication(View view) {
                    }

                    @Override
                    public void onAdClosed(View view) {
                    }

                    @Override
                    public void onAdClicked(View view) {
                    }
                });
                interstitial.fetchAd(bidInfo);
                if (isResumed) {
                    hideProgress();
                    interstitial.show();
                    // Records the same 25 min "si" and 1 min "ei" deadlines and fs_shown as
                    // onInterstitialShown. Unlike onInterstitialShown, it leaves
                    // interstitialPending unchanged.
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong("si", new Date().getTime() + 1500000);
                    ed.putLong("ei", new Date().getTime() + (60000)); // 1min
                    ed.putBoolean("fs_shown", true);
                    ed.commit();
                }

            }
        });
    }

    /**
     * Sends the add-TV broadcast 100 ms later, after onNavigationItemSelected has asked the
     * NavController to open the remote screen.
     */
    private void scheduleAddTvBroadcast() {
        handler.postDelayed(this::sendAddNewTvBroadcast, 100);
    }

    /**
     * Marks the user as not under the age of consent. A successful update goes to
     * showConsentFormIfRequired, and update errors are dropped.
     */
    private void requestConsentInfo() {
        final ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                consentRequestParameters,
                () -> showConsentFormIfRequired(consentInformation),
                formError -> {
                    ignoreConsentFormError(formError);
                });
    }

    private static void ignoreConsentFormError(FormError formError) {
    }

    /**
     * Returns true at once when GDPR does not apply. Otherwise it reads four '0'/'1' strings from
     * the default SharedPreferences, under keys stored in Base64. Position 755 of the vendor
     * strings gives the vendor consent and vendor legitimate-interest bits. Purpose 1 must have
     * consent together with vendor consent. Each of purposes 2, 7, 9 and 10 must have either
     * consent or legitimate interest, each paired with the matching vendor bit.
     */
    public static boolean hasUserConsent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (!gdprApplies(context)) {
            consentGranted = true;
            return true;
        }

        String purposeConsentsKey = decodeBase64("SUFCVENGX1B1cnBvc2VDb25zZW50cw==");
        // A missing string reads as empty. isFlagSet then returns false for every position, so the
        // checks below fail.
        String purposeConsents = preferences.getString(purposeConsentsKey, "");


        String vendorConsentsKey = decodeBase64("SUFCVENGX1ZlbmRvckNvbnNlbnRz");
        String vendorConsents = preferences.getString(vendorConsentsKey, "");
        String vendorLegitimateInterestsKey = decodeBase64("SUFCVENGX1ZlbmRvckxlZ2l0aW1hdGVJbnRlcmVzdHM=");
        String vendorLegitimateInterests = preferences.getString(vendorLegitimateInterestsKey, "");
        String purposeLegitimateInterestsKey = decodeBase64("SUFCVENGX1B1cnBvc2VMZWdpdGltYXRlSW50ZXJlc3Rz");
        String purposeLegitimateInterests = preferences.getString(purposeLegitimateInterestsKey, "");

        boolean vendorConsent = isFlagSet(vendorConsents, 755);
        boolean vendorLI = isFlagSet(vendorLegitimateInterests, 755);


        List<Integer> consentPurposes = new ArrayList<>();
        consentPurposes.add(1);

        List<Integer> consentOrInterestPurposes = new ArrayList<>();
        consentOrInterestPurposes.add(2);
        consentOrInterestPurposes.add(7);
        consentOrInterestPurposes.add(9);
        consentOrInterestPurposes.add(10);

        // Check if all of the flags in consentPurposes are set
        boolean purposesConsented = allFlagsSet(consentPurposes, purposeConsents, vendorConsent);

        // Check if each of the flags in consentOrInterestPurposes is set as consent or as LI
        boolean purposesAllowed = checkConsentFlags(consentOrInterestPurposes, purposeConsents, purposeLegitimateInterests, vendorConsent, vendorLI);

        // Stored in the static field before returning, so recheckConsent, which discards the
        // return value, still updates it.
        consentGranted = (purposesConsented && purposesAllowed);
        if (consentGranted){
            return true;
        }
        if ("01000011111".equals(purposeLegitimateInterests)) {
            return true;
        }
        return false;
    }

    /**
     * Missing or non-1 values count as not applying. With no stored value, hasUserConsent returns
     * true.
     */
    public static boolean gdprApplies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(decodeBase64("SUFCVENGX2dkcHJBcHBsaWVz"), 0) == 1;
    }

    /**
     * Converts the decoded bytes with the platform default charset.
     */
    private static String decodeBase64(String base64) {
    return new String(Base64.decode(base64, Base64.DEFAULT));
}

    /**
     * Positions are 1-based and read from a string of '0'/'1' characters. Example: for "0101",
     * flag 2 reads charAt(1)='1', which is true, and flag 5 exceeds the length of 4, which is
     * false. Null or too-short input gives false. Flag 0 would index -1 and throw, so callers pass
     * positions of 1 or more.
     */
    private static boolean isFlagSet(String source, int flag) {
    if (source == null) {
        return false;
    }
    if (source.length() >= flag) {
        return source.charAt(flag - 1) == '1';
    } else {
        return false;
    }
}
    /**
     * Every listed position must be '1'. The result is then the vendor consent bit. With an empty
     * list, the result is simply vendorConsent.
     */
    private static boolean allFlagsSet(List<Integer> flagList, String source, boolean vendorConsent) {
    for (Integer flag : flagList) {
        if (!isFlagSet(source, flag)) {
            return false; // If any flag is not set, return false
        }

    }
    return vendorConsent;
}
    /**
     * A position passes through either path: the legitimate-interest bit together with vendor LI,
     * or the consent bit together with vendor consent. Example: position 7 with consent '0', LI
     * '1' and vendorLI true passes. The first failing position returns false, and an empty list
     * returns true.
     */
    private static boolean checkConsentFlags(List<Integer> flagList, String source, String source2, boolean vendorConsent, boolean vendorLI) {
        for (Integer flag : flagList) {
            boolean LI = isFlagSet(source2, flag) && vendorLI;
            boolean consent = isFlagSet(source, flag) && vendorConsent;

            if (LI || consent) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * With no active device it only closes the spinner. Otherwise it starts the 9 s timeout and
     * the spinner before loading, so a quick load callback finds interstitialPending already set.
     */
    private void loadInterstitial() {
        if (!hasActiveDevice()) {
            hideProgress();
            return;
        }
        scheduleLoadTimeout();
        showProgress();
        if (useAdMob) {
            loadAdMobInterstitialAd();
        } else {
            loadDtbInterstitial();
        }
    }

    /**
     * "B" limits banner requests. After a request, another is skipped for 5 s. Example: a request
     * at T sets "B"=T+5000, so a resume at T+3 s loads nothing. A loaded AdMob banner resets it to
     * its load time + 2 s.
     */
    private void loadBanner(boolean forced) {
        if (isResumed && new Date(prefs.getLong("B", 0)).before(new Date()) && hasActiveDevice()) {
            // Forced calls always take the LevelPlay path, even when AdMob is enabled.
            if (useAdMob && !forced) {
                loadAdMobBanner();
            } else {
                loadLevelPlayBanner();
            }
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("B", new Date().getTime() + (1000 * 5));
            ed.commit();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * "version_1" is written during the first-run block in onCreate, so this turns false after the
     * first launch.
     */
    private boolean isFirstRun() {
        return !prefs.getBoolean("version_1", false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Uses the drawer-aware AppBarConfiguration, so "up" on a top-level screen opens the
        // drawer and otherwise pops the back stack.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfig)
                || super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // One-time setup guarded by "ver_30". It delays the interstitial ("MW", 1 h+1 ms), the
        // resume ad ("AW", about 61.7 min), banners ("B", 6 min) and the config fetch ("nxt_conf",
        // 11,000,000 ms, about 3.06 h). On a fresh install the first-run block below runs next and
        // overwrites "MW" and "AW".
        if (!prefs.getBoolean("ver_30", false)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("MW", new Date().getTime() + 3600001); // 1 hour
            ed.putLong("AW", new Date().getTime() + 3700000);
            ed.putLong("B", new Date().getTime() + 360000);
            ed.putLong("nxt_conf", new Date().getTime() + 11000000);
            ed.putBoolean("ver_30", true);
            ed.commit();
        }
        // First-run block. After it, "MW" and "AW" are both install time + 8,760,000 ms (about
        // 2.43 h), and the first rate prompt waits about 16.7 min.
        if (isFirstRun()) {
            showAboutOnResume = true;
            SharedPreferences.Editor ed = prefs.edit();
            // On phones with an IR emitter, two built-in IR TVs are stored and one is made active.
            // With "ver_15" set, the Samsung entry is chosen and the about dialog is skipped;
            // otherwise the LG entry is chosen.
            if (hasIrEmitter()) {
                Set<String> devices = new HashSet<>();
                RemoteFragment.TV lg = new RemoteFragment.TV();
                lg.setUuid(Constants.lgUuid);
                lg.setFriendlyName("LG TV");
                devices.add(lg.getHash());
                ed.putString(lg.getHash(), lg.serialize());
                RemoteFragment.TV samsung = new RemoteFragment.TV();
                samsung.setUuid(Constants.samsungUuid);
                samsung.setFriendlyName("Samsung TV");
                devices.add(samsung.getHash());
                ed.putString(samsung.getHash(), samsung.serialize());

                ed.putStringSet("devices", devices);
                if (prefs.getBoolean("ver_15", false)) {
                    showAboutOnResume = false;
                    ed.putString("active_device_uuid", samsung.getHash());
                } else {
                    ed.putString("active_device_uuid", lg.getHash());
                }
            }
            ed.putBoolean("version_1", true);
            ed.putLong("MW", new Date().getTime() + 8760000);
            ed.putLong("AW", new Date().getTime() + 8760000);
            ed.putLong("ttr", new Date().getTime() + 1000000);
            ed.commit();
        }
        // These preferences are written by fetchRemoteConfig, so new config values take effect on
        // the next onCreate. The reads replace the field initializers.
        useAdMob = prefs.getBoolean("am", true);
        iendEnabled = prefs.getBoolean("iend", false);
        fallbackAdEnabled = prefs.getBoolean("aend", false);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bannerFrame = findViewById(R.id.is_banner_frame);
        statusText = findViewById(R.id.banner_status);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        appBarConfig = new AppBarConfiguration.Builder()
                .setOpenableLayout(drawerLayout)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
        NavigationUI.setupWithNavController(navigationView, navController);
        // The action bar starts hidden. onNavigationItemSelected shows it for apps, touchpad and
        // settings and hides it again for "add TV".
        getSupportActionBar().hide();
        loadPairedDevices();
        // Replaces the listener that setupWithNavController installed, so every drawer click goes
        // through onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        initSdks();
        initBanner();
        requestConsentInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setGestureExclusion(drawerLayout);
        }
        // The config is fetched only once "nxt_conf" has passed and a device is active.
        // fetchRemoteConfig moves "nxt_conf" forward on both success and error.
        if (new Date().after(new Date(prefs.getLong("nxt_conf", 0)))) {
            if (hasActiveDevice()) {
                fetchRemoteConfig();
            }
        }
    }

    @Override
    public void onDestroy() {
        isResumed = false;
        // Passing null removes every pending callback, which stops the retryShowBanner polling and
        // any pending timeout or delayed show.
        handler.removeCallbacksAndMessages(null);
        hideProgress();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The APS and AdMob setup runs only when AdMob is in use. LevelPlay is started when AdMob is
     * off or "iend" is on. Without it, levelPlayInterstitial stays null.
     */
    private void initSdks() {

        if (useAdMob) {
            initAmazonAds();
        }
        if (!useAdMob || iendEnabled) {
            initLevelPlay();
        }
        // Pangle init errors are reported through ACRA without crashing. The init result callbacks
        // only log.
        if (pangleEnabled) {
            try {
                PAGSdk.init(this, new PAGConfig.Builder()
                                .appId("PANGLE_APP_ID").build(),
                        new PAGSdk.PAGInitCallback() {
                            @Override
                            public void success() {
                                Log.i("IRLOG ", "pangle init success: ");
                            }

                            @Override
                            public void fail(int code, String msg) {
                                Log.i("IRLOG ", "pangle init fail: " + code);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }
    }

    /**
     * Only one banner view is created here. The AdMob banner can still create the LevelPlay one
     * later if its load fails.
     */
    private void initBanner() {
        if (useAdMob) {
            createAdMobBanner();
        } else {
            createLevelPlayBanner();
        }
    }

    /**
     * Hides the LevelPlay frame and adds an adaptive AdMob banner anchored to the bottom of the
     * banner container.
     */
    private void createAdMobBanner() {
        RelativeLayout bannerContainer = findViewById(R.id.banner_view);
        findViewById(R.id.is_banner_frame).setVisibility(View.GONE);
        adMobBanner = new AdView(this);
        AdSize adSize = getAdSize();
        adMobBanner.setAdSize(adSize);
        adMobBanner.setAdUnitId("ADMOB_BANNER_UNIT_ID");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adMobBanner.setLayoutParams(lp);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded AdMob banner hides the LevelPlay frame and the status text, then pulls
                // "B" to now+2 s.
                if (bannerFrame != null) bannerFrame.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                adMobBanner.setVisibility(View.VISIBLE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong("B", new Date().getTime() + (1000 * 2));
                ed.commit();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("IRLOG ", "onAdMobAdFailedToLoad: " + loadAdError.toString());
                // On failure it falls back to LevelPlay: it starts LevelPlay if needed, creates
                // the banner view if needed, and loads it. Because init is asynchronous,
                // loadLevelPlayBanner's retryShowBanner waits for levelPlayInitialized.
                if (!levelPlayInitialized) initLevelPlay();
                if (bannerView == null) createLevelPlayBanner();
                loadLevelPlayBanner();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        bannerContainer.addView(adMobBanner);
    }

    /**
     * Width in dp is widthPixels/density. Example: 1080 px at density 2.625 gives 411 dp, which is
     * passed for an anchored adaptive banner in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Inserts the banner at index 0 of bannerFrame, so it sits below that frame's later children.
     * Its load callback hides the status text and any AdMob banner and shows the frame.
     */
    private void createLevelPlayBanner() {
        Log.d("IRLOG ", "createIronSourceBanner");

        LevelPlayBannerAdView.Config bannerConfig = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(LevelPlayAdSize.BANNER)
                .build();
        bannerView = new LevelPlayBannerAdView(this, "LEVELPLAY_BANNER_AD_UNIT_ID", bannerConfig);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        bannerFrame.addView(bannerView, 0, lp);
        bannerView.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d("IRLOG ", "onAdLoaded: " + levelPlayAdInfo.toString());
                statusText.setVisibility(View.GONE);
                if (adMobBanner != null) adMobBanner.setVisibility(View.GONE);
                bannerFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
                Log.d("IRLOG ", "onAdLoadFailed: " + levelPlayAdError);
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d("IRLOG ", "onAdDisplayed: " + levelPlayAdInfo);
            }


            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdInfo levelPlayAdInfo, @NonNull LevelPlayAdError levelPlayAdError) {
                Log.d("IRLOG ", "onAdDisplayFailed: " + levelPlayAdError);
            }

            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdExpanded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdCollapsed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdLeftApplication(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            }


        });
    }

    /**
     * Registers APS, allows MRAID 1.0 to 3.0 under the custom policy, and starts the Mobile Ads
     * SDK. The completion callback does nothing.
     */
    private void initAmazonAds() {
        AdRegistration.getInstance("APS_APP_KEY", this);
        String[] formats = new String[]{
                "1.0", "2.0", "3.0"
        };
        AdRegistration.setMRAIDSupportedVersions(formats);
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Sets levelPlayInitialized only on success. retryShowBanner waits on this flag.
     */
    private void initLevelPlay() {
        // Registers APS here as well, because this path can run when initAmazonAds did not.
        AdRegistration.getInstance("APS_APP_KEY", this);
        LevelPlay.init(this, new LevelPlayInitRequest.Builder("LEVELPLAY_APP_KEY").build(), new LevelPlayInitListener() {
            @Override
            public void onInitFailed(@NonNull LevelPlayInitError initError) {

            }

            @Override
            public void onInitSuccess(@NonNull LevelPlayConfiguration configuration) {
                levelPlayInitialized = true;
            }

        });
        // The interstitial object is created right away, without waiting for init to finish, so
        // levelPlayInterstitial is non-null as soon as this method returns.
        levelPlayInterstitial = new LevelPlayInterstitialAd("LEVELPLAY_INTERSTITIAL_AD_UNIT_ID");
        levelPlayInterstitial.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
                // A loaded LevelPlay ad goes through the same showInterstitialAd gate as AdMob: it
                // needs the activity resumed and interstitialPending set.
                showInterstitialAd();
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
                onLevelPlayInterstitialLoadFailed(levelPlayAdError);
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
                interstitialLoaded = false;
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
                interstitialLoaded = false;

            }

            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
                interstitialLoaded = false;
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
                interstitialLoaded = false;
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                interstitialLoaded = false;
            }
        });

    }

    /**
     * levelPlayOnly is true when AdMob is off. In that case the LevelPlay interstitial loads only
     * after the APS bid answers, whether it succeeds or fails. When AdMob is on, it loads at once
     * and the APS result is not used.
     */
    private void loadDtbInterstitial() {

        final boolean levelPlayOnly = !useAdMob;

        if (!levelPlayOnly) {
            loadLevelPlayInterstitial();
        }

        // initialize request
        final DTBAdRequest dtbAdLoader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY));
        // add sizes
        dtbAdLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize("APS_LEVELPLAY_INTERSTITIAL_SLOT_ID"));

        // load interstitial with APS
        dtbAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (levelPlayOnly) {
                    loadLevelPlayInterstitial();
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (levelPlayOnly) {
                    loadLevelPlayInterstitial();
                }
            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        checkConnectionAndShowAds();
        SharedPreferences.Editor ed = prefs.edit();
        // Both counters go up by one on every resume. showRateDialog resets "resumed" to 0.
        ed.putLong("resumed", prefs.getLong("resumed", 0) + 1);
        ed.putLong("created", prefs.getLong("created", 0) + 1);
        ed.commit();
        // On first run the about dialog takes precedence, and the rate dialog is not considered on
        // that resume.
        if (showAboutOnResume) {
            showAboutDialog();
        } else {
            if (shouldShowRateDialog()) {
                if (hasActiveDevice()) showRateDialog();
            }
        }
    }

    /**
     * With no active device, no ads or spinner are shown. Otherwise the spinner opens first, and
     * each branch of showInterstitialIfReady either closes it or leaves it to the load callbacks
     * and the 9 s timeout.
     */
    private void checkConnectionAndShowAds() {
        if (!hasActiveDevice()) {
            Log.d("IRLOG ", "FAILED to connect");
            return;
        }
        showProgress();
        showInterstitialIfReady();
    }

    /**
     * Priority when AdMob is on: show a loaded interstitial after 1 s; otherwise load one if the
     * "MW" and "si" deadlines have passed; otherwise arm the resume ad when "iend" is on and the
     * "AW" and "ei" deadlines have passed; otherwise just load the banner. The LevelPlay branch
     * follows the same order, keyed on interstitialLoaded, and always forces the LevelPlay
     * banner.
     */
    private void showInterstitialIfReady() {
        if (useAdMob) {
            if (adMobInterstitial != null) {
                // Example: after a show at T, "si" is T+25 min. A resume at T+10 min with no
                // stored ad skips loading, and with "iend" on and "AW" passed it arms a resume ad
                // instead.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Marks the show as wanted before calling showInterstitialAd,
                                // which checks this flag.
                                interstitialPending = true;
                                showInterstitialAd();
                            }
                        },
                        1000
                );
            } else if (new Date(prefs.getLong("MW", 0)).before(new Date())
                    && new Date().after(new Date(prefs.getLong("si", 0)))) {
                loadInterstitial();
            } else if (iendEnabled && new Date(prefs.getLong("AW", 0)).before(new Date())
                    && new Date().after(new Date(prefs.getLong("ei", 0)))) {
                hideProgress();
                armResumeAd();
                tryLoadBanner();
            } else {
                hideProgress();
                tryLoadBanner();
            }
        } else {
            // On the LevelPlay path, interstitialLoaded stands in for a stored ad object.
            if (interstitialLoaded) {
                interstitialPending = true;
                showInterstitialAd();
            } else if (new Date(prefs.getLong("MW", 0)).before(new Date())
                    && new Date().after(new Date(prefs.getLong("si", 0)))) {
                loadInterstitial();
                loadBanner(true);
            } else if (new Date(prefs.getLong("AW", 0)).before(new Date())
                    && new Date().after(new Date(prefs.getLong("ei", 0)))) {
                hideProgress();
                loadBanner(true);
                armResumeAd();
            } else {
                hideProgress();
                loadBanner(true);
            }
        }
    }

    /**
     * The APS bid is passed through the AdMob custom-event extras. The stored ad is dropped once
     * it has been shown or has failed to show, so showInterstitialIfReady loads a new one next time.
     */
    private void loadAdMobInterstitialAd() {
        // The APS interstitial bundle goes through the AdMob custom-event extras.
        Bundle extras = DTBAdUtil.createAdMobInterstitialRequestBundle("APS_INTERSTITIAL_SLOT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(APSAdMobCustomEvent.class, extras)
                .build();
        InterstitialAd.load(this, "ADMOB_INTERSTITIAL_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        adMobInterstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        adMobInterstitial = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        onInterstitialShown();
                                        adMobInterstitial = null;
                                    }
                                });
                        // Called right after a successful load. The ad shows only if the activity
                        // is still resumed and the 9 s timeout has not cleared
                        // interstitialPending; otherwise it waits in adMobInterstitial.
                        showInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure, the banner is loaded, a LevelPlay resume ad is armed when
                        // "iend" is on, and the APS fallback is tried when "aend" is on.
                        adMobInterstitial = null;
                        hideProgress();
                        tryLoadBanner();
                        if (iendEnabled) {
                            armResumeAd();
                        }
                        if (fallbackAdEnabled) loadDtbInterstitialFallback();
                    }
                });
    }

    /**
     * Fetches an XML-like body and reads the <am>, <iend> and <aend> values from it. The request
     * runs asynchronously, and the queue is stopped after the first response or error.
     */
    private void fetchRemoteConfig() {
        try {
            RequestQueue httpRequestQueue = Volley.newRequestQueue(getBaseContext(), null);
            String url = "https://config-server.example/conf/ir.tv.remote.control.samcontrol/";
            final StringRequest request = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            httpRequestQueue.stop();
                            String am = null;
                            String iend = null;
                            String aend = null;
                            try {
                                am = extractConfigValue(response, Pattern.compile("<am>(.*?)</am>", Pattern.DOTALL));
                                iend = extractConfigValue(response, Pattern.compile("<iend>(.*?)</iend>", Pattern.DOTALL));
                                aend = extractConfigValue(response, Pattern.compile("<aend>(.*?)</aend>", Pattern.DOTALL));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                configLoading = 1;
                            }
                            // extractConfigValue returns "" rather than null when a tag is
                            // missing, so this check fails only when an exception stopped the
                            // parsing early. Example: "<am>1</am><iend>0</iend>" stores am=true,
                            // iend=false and aend=false.
                            if (am != null && iend != null) {
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putBoolean("am", "1".equals(am));
                                ed.putBoolean("iend", "1".equals(iend));
                                ed.putBoolean("aend", "1".equals(aend));
                                // The next fetch waits 170,000,000 ms, about 47.2 h. After an
                                // error, the retry comes after 10,000,000 ms, about 2.78 h.
                                ed.putLong("nxt_conf", new Date().getTime() + 170000000L);
                                ed.commit();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("IRLOG ", "Error: " + error);
                            httpRequestQueue.stop();
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putLong("nxt_conf", new Date().getTime() + 10000000L);
                            ed.commit();
                        }
                    });
            httpRequestQueue.add(request);
        } catch (Exception e) {
        } finally {
            configLoading = 0;
        }
    }

    /**
     * Returns group 1 of the first match, or "" when there is none. DOTALL lets a value span
     * lines, and the lazy .*? stops at the first closing tag. The matched value is also printed to
     * standard output.
     */
    public static String extractConfigValue(String text, Pattern pattern) {
        String matchedString = "";
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            matchedString = matcher.group(1);
            System.out.format("'%s'\n", matchedString);
        }
        return matchedString;
    }

    /**
     * Shows the LevelPlay ad only while the activity is resumed, a resume ad is wanted, and
     * interstitialLoaded is true. The resume flag is cleared only when the ad is shown.
     */
    public void showResumeInterstitial() {
        // The spinner is shown and closed within this one call. The ad shows only once it is
        // loaded, and otherwise resumeAdPending stays set for a later call.
        showProgress();
        if (isResumed && resumeAdPending) {
            if (interstitialLoaded) {
                onInterstitialShown();
                levelPlayInterstitial.showAd(this);
                resumeAdPending = false;
            }
        }
        hideProgress();
    }

    /**
     * Hides stored-TV items whose id is no longer in "devices". The items are only made invisible
     * and stay in the menu. The "add TV" item is skipped.
     */
    public void hideUnpairedDevices() {
        Set<String> devices = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getStringSet("devices", new HashSet<>());
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (R.id.paired_tvs == menu.getItem(i).getGroupId() && menu.getItem(i).getItemId() != R.id.addTV && !devices.contains(String.valueOf(menu.getItem(i).getItemId())))
                menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Returns false when the IR service is missing or the lookup throws. The exception is logged.
     */
    private boolean hasIrEmitter() {
        boolean hasIrEmitter = false;

        try {
            ConsumerIrManager irManager = (ConsumerIrManager) getSystemService(CONSUMER_IR_SERVICE);
            if (irManager != null) {
                hasIrEmitter = irManager.hasIrEmitter();
            }
        } catch (Exception e) {
            Log.i("IRLOG ", "", e);
        }
        return hasIrEmitter;
    }

    /**
     * Matches the menu item id, as a decimal string, against the stored device hashes.
     */
    private boolean isPairedDevice(int itemId) {
        Set<String> devices = prefs.getStringSet("devices", new HashSet<>());
        return devices.contains(String.valueOf(itemId));
    }

    /**
     * Fixed menu ids are tested before the stored-device lookup. The drawer closes for every item.
     * Returning false stops NavigationView from marking the item itself, and selectDevice sets the
     * checked state on its own.
     */
    private boolean onNavigationItemSelected(MenuItem menuItem) {
        Log.d("IRLOG ", "menuItem: " + menuItem.getItemId());
        if (menuItem.getItemId() == R.id.addTV) {
            navController.navigate(R.id.fragment_remote);
            getSupportActionBar().hide();
            scheduleAddTvBroadcast();
        } else if (menuItem.getItemId() == R.id.fragment_apps) {
            navController.navigate(R.id.fragment_apps);
            getSupportActionBar().show();
        } else if (menuItem.getItemId() == R.id.fragment_touchpad) {
            navController.navigate(R.id.fragment_touchpad);
            getSupportActionBar().show();
        } else if (menuItem.getItemId() == R.id.fragment_settings) {
            navController.navigate(R.id.fragment_settings);
            getSupportActionBar().show();
        } else if (menuItem.getItemId() == R.id.fragment_about) {
            showAboutDialog();
        } else if (isPairedDevice(menuItem.getItemId())) {
            selectDevice(menuItem);
        }
        drawerLayout.closeDrawer(GravityCompat.START, true);
        return false;
    }

    /**
     * Opens the navigation drawer with its default animation.
     */
    public void openDrawer() {
        drawerLayout.open();
    }

    /**
     * Shares the about layout with the rate dialog. This dialog hides the rate text, and the rate
     * dialog hides the body instead.
     */
    public void showAboutDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.about, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("TV Remote Control");
        builder.setView(view);
        builder.setCancelable(false);
        view.findViewById(R.id.about_rate).setVisibility(View.GONE);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each show raises "rs" by 1, pushes "ttr" 25 minutes ahead and resets "resumed".
     * rateDialogShown stays true until "Maybe later" clears it, which blocks the consent form
     * meanwhile.
     */
    public void showRateDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.about, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("LG TV Remote Control");
        builder.setView(view);
        builder.setCancelable(false);
        // The counters are written before the dialog is built. A show that then fails or is
        // skipped still counts toward the four-show limit and the 25-minute delay.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("rs", prefs.getLong("rs", 0) + 1);
        long ttr = 60000 * 25;
        ed.putLong("ttr", new Date().getTime() + ttr);
        ed.putLong("resumed", 0);
        ed.commit();
        view.findViewById(R.id.about_body).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.about_rate)).setText("If you find this app useful, please take a moment to rate it on App Store. Many thanks in advance!\n");
        builder.setPositiveButton(getString(R.string.rate), this::onRateConfirmed);
        builder.setNeutralButton(R.string.maybe_later, this::onRateDismissed);
        try {
            // rateDialogShown is set only after show() returns without throwing, so a failed show
            // does not block the consent form.
            if (!isFinishing()) {
                builder.create().show();
                rateDialogShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
