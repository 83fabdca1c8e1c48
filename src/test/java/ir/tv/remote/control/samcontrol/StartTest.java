/*
 * Covers what MainActivity's first start stores and shows, with and without an IR emitter, along
 * with the remote screen's side icon and device picker. Without quiet the prefs start empty, so
 * Launch.start performs a first run. A test that needs an emitter gets it from IrPhone, and
 * tearDown removes it after each test.
 */
package ir.tv.remote.control.samcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import com.connectsdk.discovery.DiscoveryManager;

import ir.tv.remote.control.samcontrol.ui.main.RemoteFragment;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import w4.Constants;

/** The start and the remote screen, through MainActivity as the app joins itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        IrPhone.remove();
    }

    @Test
    public void firstStartWithIrEmitterStoresBothTvsWithLgActive() {
        IrPhone.add();
        // Launch.start idles ten seconds, long enough for the posted first-run work and the about
        // dialog.
        MainActivity activity = Launch.start();
        SharedPreferences prefs = Launch.prefs();

        Set<String> devices = prefs.getStringSet("devices", null);
        assertEquals(2, devices.size());
        String active = prefs.getString("active_device_uuid", null);
        assertTrue(devices.contains(active));
        // The value stored under the active id, parsed by RemoteFragment.TV.create, names the LG
        // TV.
        assertEquals(Constants.lgUuid, RemoteFragment.TV.create(prefs.getString(active, null)).getUuid());
        assertTrue(prefs.getBoolean("version_1", false));
        assertTrue(prefs.getBoolean("ver_30", false));
        // A first run also sets "ttr" in the future, so the rate prompt does not come at once.
        assertTrue(prefs.getLong("ttr", 0) > System.currentTimeMillis());
        assertFalse(activity.getSupportActionBar().isShowing());
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.about_body));
    }

    @Test
    public void firstStartWithSamsungFlagMakesSamsungActiveWithoutAbout() {
        IrPhone.add();
        // ver_15 set before the first run makes Samsung the active TV and keeps the about dialog
        // away.
        Launch.prefs().edit().putBoolean("ver_15", true).commit();
        MainActivity activity = Launch.start();
        SharedPreferences prefs = Launch.prefs();

        String active = prefs.getString("active_device_uuid", null);
        assertEquals(Constants.samsungUuid, RemoteFragment.TV.create(prefs.getString(active, null)).getUuid());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstStartWithoutIrEmitterStoresNoTv() {
        // No IrPhone.add here, so the phone reports no emitter.
        MainActivity activity = Launch.start();
        SharedPreferences prefs = Launch.prefs();

        assertFalse(prefs.contains("devices"));
        assertFalse(prefs.contains("active_device_uuid"));
        assertTrue(prefs.getBoolean("version_1", false));
    }

    @Test
    public void remoteScreenShowsTheRemoteAndItsSideIconOpensTheDrawer() {
        MainActivity activity = Launch.start();
        assertNotNull(activity.findViewById(R.id.fg_img));
        View sideIcon = activity.findViewById(R.id.side_icon);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (1, 1) is dispatched, and that alone is enough for the side icon to
        // open the drawer.
        sideIcon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // nothing draws here, so the drawer's slide is stepped by hand
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void remoteScreenAskedToPickATvBeforeDiscoveryStartedShowsThePicker() throws Exception {
        MainActivity activity = Launch.start();
        // DiscoveryManager keeps its singleton in the private static field instance; clearing it
        // by reflection means the remote screen gets the picker request while discovery has not
        // started.
        Field discovery = DiscoveryManager.class.getDeclaredField("instance");
        discovery.setAccessible(true);
        discovery.set(null, null); // as in a process where no remote screen has started discovery yet
        Bundle pick = new Bundle();
        pick.putString(Constants.pickDeviceArg, "1");

        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.fragment_remote, pick);
        shadowOf(Looper.getMainLooper()).idle();

        // The picker is a platform AlertDialog, not the androidx one the other tests cast to.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
