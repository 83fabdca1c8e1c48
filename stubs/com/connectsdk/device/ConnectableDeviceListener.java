// Stand-in for Connect SDK (not served here): callbacks for a device's connection and pairing.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;

public interface ConnectableDeviceListener {
    void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);

    void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed);

    /** The device is ready to receive commands. */
    void onDeviceReady(ConnectableDevice device);

    /** The device went away. */
    void onDeviceDisconnected(ConnectableDevice device);
}
