package com.mopub.mobileads;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the phone that the infrared code depends on.
 */
public final class Device {
    private Device() {
    }

    /**
     * True where the IR driver takes pulse counts instead of microseconds: Samsung phones before
     * Android 4.4.3 (KitKat MR2).
     */
    public static boolean isPDevice(Context context) {
        // Every other maker gives false at once, whatever its version.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        // Before KitKat every Samsung counts. On KitKat the release string is compared as text, so
        // "4.4.2" gives true and "4.4.3" gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                && Build.VERSION.RELEASE.compareTo("4.4.3") < 0);
    }
}
