package com.google.android.gms.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys sent over the network: the colour of a key's area in the hit-map drawable lg_remote_bg
 * (ARGB as an int, the same colours as l_2) mapped to the key name handed to
 * KeyControl.sendCustomKeyCode (webOS button names).
 */
public class k_2 {
    private final Map<Integer, String> b = new HashMap<>();

    public k_2() {
        // power (0xFF313E8C)
        b.put(-13549940, "POWER");
        // input (0xFFE53935)
        b.put(-1754827, "INPUT");
        // mute (0xFFFB8C00)
        b.put(-291840, "MUTE");
        // volume up (0xFF43A047)
        b.put(-12345273, "VOLUMEUP");
        // volume down (0xFF1B5E20)
        b.put(-14983648, "VOLUMEDOWN");
        // channel up (0xFF8E24AA)
        b.put(-7461718, "CHANNELUP");
        // channel down (0xFFF48FB1)
        b.put(-749647, "CHANNELDOWN");
        // up (0xFFFDD835)
        b.put(-141259, "UP");
        // down (0xFF00ACC1)
        b.put(-16732991, "DOWN");
        // left (0xFF795548)
        b.put(-8825528, "LEFT");
        // right (0xFFC0CA33)
        b.put(-4142541, "RIGHT");
        // OK (0xFF1E88E5)
        b.put(-14776091, "ENTER");
        // back (0xFF9E9E9E)
        b.put(-6381922, "BACK");
        // home (0xFF212121)
        b.put(-14606047, "HOME");
    }

    public Map<Integer, String> getB() {
        return b;
    }
}
