/*
 * Drives the navigation drawer of a started MainActivity by performing menu actions as taps would.
 * It then checks TV items' checked state and icons, which items are visible, the navigation
 * destination and its arguments, broadcasts, settings and dialogs. pick runs an item and idles the
 * main looper so that navigation and posted work settle before the assertions. Robolectric keeps
 * IrPhone's emitter registration between tests, so tearDown removes it after each one.
 */
package ir.tv.remote.control.samcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import s6.StringDecoder;

/** What the drawer's items do, picked as a user picks them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        IrPhone.remove();
    }

    private void start() {
        activity = Launch.start();
    }

    private Menu menu() {
        return activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
    }

    private void pick(int itemId) {
        menu().performIdentifierAction(itemId, 0); // goes to MainActivity.onNavigationItemSelected
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The nav host's primary navigation fragment is the destination fragment currently on
        // screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int iconOf(MenuItem item) {
        // Compares icons by the drawable resource id that Robolectric recorded when it created
        // them.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void selectingATvChecksItAndRebuildsTheRemoteForIt() {
        // With an emitter, the first start stores both built-in TVs in "devices" with LG active,
        // so the single id left after removing the active one is Samsung's.
        IrPhone.add();
        start();
        String lg = Launch.prefs().getString("active_device_uuid", null);
        Set<String> devices = new HashSet<>(Launch.prefs().getStringSet("devices", null));
        devices.remove(lg);
        String samsung = devices.iterator().next();

        // Each TV's menu item id is its stored device id parsed as an int, so the item is picked
        // through that parse.
        pick(Integer.parseInt(samsung));

        MenuItem samsungItem = menu().findItem(Integer.parseInt(samsung));
        MenuItem lgItem = menu().findItem(Integer.parseInt(lg));
        assertTrue(samsungItem.isChecked());
        assertEquals(R.drawable.ic_baseline_live_tv_24, iconOf(samsungItem));
        assertFalse(lgItem.isChecked());
        assertEquals(R.drawable.ic_baseline_tv_24, iconOf(lgItem));
        assertFalse(menu().findItem(R.id.fragment_touchpad).isVisible());
        assertFalse(menu().findItem(R.id.fragment_apps).isVisible());
        assertFalse(menu().findItem(R.id.addTV).isVisible());
        NavBackStackEntry entry = Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentBackStackEntry();
        assertEquals(R.id.fragment_remote, entry.getDestination().getId());
        // The rebuilt remote receives the picked id as its active_device_uuid argument.
        assertEquals(samsung, entry.getArguments().getString("active_device_uuid"));

        // Dropping Samsung from "devices" before calling hideUnpairedDevices hides only the items
        // whose ids are no longer stored.
        Launch.prefs().edit().putStringSet("devices", Set.of(lg)).commit();
        activity.hideUnpairedDevices();
        assertFalse(samsungItem.isVisible());
        assertTrue(lgItem.isVisible());
    }

    @Test
    public void addTvShowsTheRemoteAndBroadcastsNewTv100msLater() {
        start();
        List<String> received = new ArrayList<>();
        // Listens for the local "broadcast" action and records each "intent" extra, the form in
        // which new_tv arrives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("intent"));
            }
        }, new IntentFilter("broadcast"));
        // Moving to settings first takes the app off the remote, so addTV has to navigate back to
        // it.
        pick(R.id.fragment_settings);
        ShadowChoreographer.setPaused(true); // animation frames would move the clock on

        pick(R.id.addTV);

        assertEquals(R.id.fragment_remote, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertFalse(activity.getSupportActionBar().isShowing());
        // Idling 99 ms and then 1 ms pins the broadcast's delay at exactly 100 ms: nothing arrives
        // at 99, one arrives at 100.
        shadowOf(Looper.getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS);
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("new_tv"), received);
    }

    @Test
    public void settingsKeepTheSwitchesTheNextRemoteScreenReads() {
        start();
        pick(R.id.fragment_settings);

        assertTrue(activity.getSupportActionBar().isShowing());
        // The four switches are the ones SettingsFragment adds; their states are its defaults,
        // since nothing earlier in this test stored them.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) shown();
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        SwitchPreferenceCompat hideScrollbars = settings.findPreference(StringDecoder.decode(-3322873500341L));
        SwitchPreferenceCompat fullScreen = settings.findPreference(StringDecoder.decode(-3889809183413L));
        assertFalse(hideScrollbars.isChecked());
        assertTrue(fullScreen.isChecked());
        assertTrue(settings.<SwitchPreferenceCompat>findPreference(StringDecoder.decode(-4297831076533L)).isChecked());
        assertFalse(settings.<SwitchPreferenceCompat>findPreference(StringDecoder.decode(-4332190814901L)).isChecked());
        // performClick toggles each switch, and the preference library saves the new value at once
        // under its key.
        hideScrollbars.performClick();
        fullScreen.performClick();
        assertTrue(Launch.prefs().getBoolean(StringDecoder.decode(-3322873500341L), false));
        assertFalse(Launch.prefs().getBoolean(StringDecoder.decode(-3889809183413L), true));

        start(); // the next start's remote screen reads them
        // With hide-scrollbars on, the remote's root view is not a ScrollView; with full screen
        // off, FLAG_FULLSCREEN is clear on the window.
        assertFalse(shown().getView() instanceof ScrollView);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void aboutShowsTheDialogAndCloseClosesIt() {
        Launch.prefs().edit().putBoolean("version_1", true).commit(); // not a first start: no about of its own
        start();
        pick(R.id.fragment_about);

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // about_body marks the about layout among the dialogs.
        assertNotNull(about.findViewById(R.id.about_body));
        ((AlertDialog) about).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismissal passes through the main looper, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void navigatingUpFromSettingsReturnsToTheRemote() {
        start();
        pick(R.id.fragment_settings);

        // onSupportNavigateUp returns true once the NavController has popped back; fg_img and the
        // hidden action bar confirm the remote is shown again.
        assertTrue(activity.onSupportNavigateUp());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.fragment_remote, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(activity.findViewById(R.id.fg_img));
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
