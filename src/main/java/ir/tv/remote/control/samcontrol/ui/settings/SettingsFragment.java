/*
 * Builds the settings screen in code. Four switch preferences, each with a key from StringDecoder,
 * a title resource and a default, are added to a new PreferenceScreen, which is then installed.
 * The preference library saves each switch to the default shared preferences under its key, so a
 * reader of the same key sees what the user picked.
 */
package ir.tv.remote.control.samcontrol.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import ir.tv.remote.control.samcontrol.R;

import s6.StringDecoder;

/**
 * The settings screen: four switches in the default prefs, under the keys and with the defaults
 * that RemoteFragment reads them by. It is the only writer of those values.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        addSwitch(screen, StringDecoder.decode(-3322873500341L), R.string.pref_hide_scrollbars, false);
        addSwitch(screen, StringDecoder.decode(-3889809183413L), R.string.pref_full_screen, true);
        addSwitch(screen, StringDecoder.decode(-4297831076533L), R.string.pref_vibrate, true);
        addSwitch(screen, StringDecoder.decode(-4332190814901L), R.string.pref_click_sound, false);
        setPreferenceScreen(screen);
    }

    private static void addSwitch(PreferenceScreen screen, String key, int title, boolean defaultValue) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(screen.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        // On attach, the library writes the default only when the key has no stored value, so an
        // earlier choice is never overwritten.
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
    }
}
