// Stand-in for Connect SDK (not served here): marker for the Sony service, registered with discovery.
package com.connectsdk.service;

public class SonyService extends DeviceService {
    public SonyService(ServiceDescription serviceDescription) {
        super(serviceDescription);
    }
}
