// Stand-in for Connect SDK (not served here): marker for the Roku service, registered with discovery.
package com.connectsdk.service;

public class RokuService extends DeviceService {
    public RokuService(ServiceDescription serviceDescription) {
        super(serviceDescription);
    }
}
