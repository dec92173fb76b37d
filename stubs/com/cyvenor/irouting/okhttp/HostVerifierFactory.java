// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.okhttp.HostVerifierFactory): the host-name
// check for HTTPS. Requests keep their host name, so the platform's default check applies.
package com.cyvenor.irouting.okhttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public final class HostVerifierFactory {
    private HostVerifierFactory() {
    }

    public static HostnameVerifier create() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
