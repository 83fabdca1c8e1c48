// Stand-in for Connect SDK (not served here): marker for the DIAL service, registered with discovery.
package com.connectsdk.service;

public class DIALService extends DeviceService {
    public DIALService(ServiceDescription serviceDescription) {
        super(serviceDescription);
    }
}
