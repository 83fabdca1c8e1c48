// Stand-in for Connect SDK (not served here): marker for the Samsung service, registered with discovery.
package com.connectsdk.service;

public class SamsungService extends DeviceService {
    public SamsungService(ServiceDescription serviceDescription) {
        super(serviceDescription);
    }
}
