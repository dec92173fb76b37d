package com.cyvenor.irouting.okhttp;

/**
 * The local-DNS mode: the host is looked up with the system resolver, timed and recorded as in
 * HttpDnsInterceptor.
 */
public class LocalInterceptor extends HttpDnsInterceptor {

    public LocalInterceptor(HttpDnsConnection.ConnectStats stats) {
        super(stats);
    }
}
