package com.google.android.gms.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys sent over the network: the colour of a key's area in the hit-map drawable lg_remote_bg
 * (ARGB as an int, the same colours as LgIrKeyMap) mapped to the key name handed to
 * KeyControl.sendCustomKeyCode (webOS button names).
 */
public class NetworkKeyMap {
    /**
     * Keyed by the full ARGB value, so a sampled colour with any other alpha or shade finds no
     * key, and get returns null for it.
     */
    private final Map<Integer, String> keyCodes = new HashMap<>();

    /**
     * Each key is the signed int form of the opaque colour in its comment: 0xFF313E8C read as an
     * int is -13549940, because the alpha byte sets the sign bit.
     */
    public NetworkKeyMap() {
        // power (0xFF313E8C)
        keyCodes.put(-13549940, "POWER");
        // input (0xFFE53935)
        keyCodes.put(-1754827, "INPUT");
        // mute (0xFFFB8C00)
        keyCodes.put(-291840, "MUTE");
        // volume up (0xFF43A047)
        keyCodes.put(-12345273, "VOLUMEUP");
        // volume down (0xFF1B5E20)
        keyCodes.put(-14983648, "VOLUMEDOWN");
        // channel up (0xFF8E24AA)
        keyCodes.put(-7461718, "CHANNELUP");
        // channel down (0xFFF48FB1)
        keyCodes.put(-749647, "CHANNELDOWN");
        // up (0xFFFDD835)
        keyCodes.put(-141259, "UP");
        // down (0xFF00ACC1)
        keyCodes.put(-16732991, "DOWN");
        // left (0xFF795548)
        keyCodes.put(-8825528, "LEFT");
        // right (0xFFC0CA33)
        keyCodes.put(-4142541, "RIGHT");
        // OK (0xFF1E88E5)
        keyCodes.put(-14776091, "ENTER");
        // back (0xFF9E9E9E)
        keyCodes.put(-6381922, "BACK");
        // home (0xFF212121)
        keyCodes.put(-14606047, "HOME");
    }

    public Map<Integer, String> getKeyCodes() {
        // This is the live map, not a copy, so a caller that puts or removes changes every later
        // lookup.
        return keyCodes;
    }
}
