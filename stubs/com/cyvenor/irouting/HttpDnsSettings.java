// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.HttpDnsSettings): the switch between HttpDNS
// resolution and the system resolver. Off until set.
package com.cyvenor.irouting;

public final class HttpDnsSettings {
    public static volatile boolean useHttpDns = false;

    private HttpDnsSettings() {
    }
}
