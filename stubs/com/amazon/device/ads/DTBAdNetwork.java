// Stand-in for the Amazon APS SDK (not served here): the mediation network a bid request is made for.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    UNITY_LEVELPLAY,
    CUSTOM_MEDIATION
}
