package ir.tv.remote.control.samcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity past its first run, on the prefs a test has set before the start. */
final class Launch {
    private Launch() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static long now() {
        return new Date().getTime();
    }

    /**
     * Clears the prefs; then a TV is active and every deadline the ad, rate and consent jobs read is an
     * hour on, so none is due, except the keys named, which are left unset (passed).
     */
    static SharedPreferences.Editor quiet(String... passed) {
        // An hour ahead is far past the ten seconds each start idles, so no deadline falls due
        // during a test.
        long later = now() + 3600000;
        // version_1 and ver_30 mark the first run as past.
        SharedPreferences.Editor ed = prefs().edit().clear()
                .putBoolean("version_1", true).putBoolean("ver_30", true)
                .putString("active_device_uuid", "1").putLong("nxt_conf", later);
        for (String key : new String[]{"MW", "si", "AW", "ei", "B", "consentRenew", "ttr"}) {
            ed.putLong(key, later);
        }
        for (String key : passed) {
            // The removal comes after the puts in the same editor, so a passed key ends up unset.
            ed.remove(key);
        }
        return ed;
    }

    /** Created and resumed, nothing posted has run yet. */
    static ActivityController<MainActivity> resumed() {
        MainActivity.showAboutOnResume = false; // a static that a first run in an earlier test may have left on
        // Stops after resume, so a test can pause and resume before any posted task runs.
        return Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
    }

    static MainActivity start() {
        MainActivity.showAboutOnResume = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten seconds on the main looper's clock run what the start posts, including delayed tasks
        // up to that time.
        idle(10);
        return activity;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
