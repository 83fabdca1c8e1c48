// Stand-in for the Amazon APS SDK (not served here): a blank bid response.
package com.amazon.device.ads;

public class DTBAdResponse {
    DTBAdResponse() {
    }
}
