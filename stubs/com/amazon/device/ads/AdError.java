// Stand-in for the Amazon APS SDK (not served here): the error type of a bid request; none is ever produced.
package com.amazon.device.ads;

public class AdError {
    public String getMessage() {
        return "";
    }
}
