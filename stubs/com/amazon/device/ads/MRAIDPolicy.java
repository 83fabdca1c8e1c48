// Stand-in for the Amazon APS SDK (not served here): the MRAID policy choice.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
