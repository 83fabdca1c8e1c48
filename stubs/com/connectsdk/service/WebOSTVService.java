// Stand-in for Connect SDK (not served here): marker for the webOS TV service, registered with discovery.
package com.connectsdk.service;

public class WebOSTVService extends DeviceService {
    public WebOSTVService(ServiceDescription serviceDescription) {
        super(serviceDescription);
    }
}
