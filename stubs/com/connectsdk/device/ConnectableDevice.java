// Stand-in for Connect SDK (not served here): a TV found by discovery; connecting always fails, since there are no TVs here.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.ServiceDescription;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {
    public boolean isConnecting;

    private final String id;
    private final String friendlyName;
    private final String ipAddress;
    private final String serviceId;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private DeviceService.PairingType pairingType = DeviceService.PairingType.NONE;

    public ConnectableDevice(String id, String friendlyName, String ipAddress, String serviceId) {
        this.id = id;
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
        this.serviceId = serviceId;
        this.service = new DeviceService(new ServiceDescription(serviceId, id, ipAddress, friendlyName));
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isConnected() {
        // Always false here, unlike Connect SDK, where it turns true once connected.
        return false;
    }

    /** Reports onConnectionFailed to the listeners, posted to the main looper. */
    public void connect() {
        // Connecting always fails here; Connect SDK reaches the TV and calls onDeviceReady on
        // success.
        isConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isConnecting = false;
                ServiceCommandError error = new ServiceCommandError("Cannot connect to " + friendlyName);
                // A copy, since listeners may remove themselves while being told.
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectionFailed(ConnectableDevice.this, error);
                }
            }
        });
    }

    public void disconnect() {
        isConnecting = false;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    /** Nothing is waiting for a pairing key, since no connection gets that far. */
    public void sendPairingKey(String pairingKey) {
    }

    /** Returns the device's only service when the name is its service id, else null. */
    public DeviceService getServiceByName(String serviceName) {
        return serviceId != null && serviceId.equals(serviceName) ? service : null;
    }

    /** Returns null: capabilities come with a connection, and there never is one. */
    public <T> T getCapability(Class<T> capabilityClass) {
        return null;
    }
}
