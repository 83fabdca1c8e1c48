// Stand-in for Connect SDK (not served here): discovery that starts and stops but finds no TVs.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    public enum PairingLevel {
        ON
    }

    private static DiscoveryManager instance;

    private final Context context;
    private final Map<Class<? extends DeviceService>, Class<?>> deviceServices = new LinkedHashMap<>();
    private final Map<String, ConnectableDevice> foundDevices = new LinkedHashMap<>();
    private PairingLevel pairingLevel;
    private boolean discovering;

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    /** Creates the shared instance on the first call; later calls keep it. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context.getApplicationContext());
        }
    }

    /** Returns the shared instance, or null before init. */
    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<?> discoveryClass) {
        deviceServices.put(deviceClass, discoveryClass);
    }

    /** Starts discovery. */
    public void start() {
        // Only sets a flag here; Connect SDK searches the network.
        discovering = true;
    }

    /** Stops discovery. */
    public void stop() {
        discovering = false;
    }

    /** Returns every device found so far; always empty here. */
    public Map<String, ConnectableDevice> getAllDevices() {
        return Collections.unmodifiableMap(foundDevices);
    }
}
