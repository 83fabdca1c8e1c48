// Stand-in for Connect SDK (not served here): marker for SSDP discovery; there are no TVs on this network to find.
package com.connectsdk.discovery.provider;

public class SSDPDiscoveryProvider {
}
