// Stand-in for the Amazon APS SDK (not served here): wraps the mediation network of a bid request.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
