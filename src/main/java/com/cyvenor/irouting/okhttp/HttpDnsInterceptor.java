package com.cyvenor.irouting.okhttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Resolves the request's host before it goes out and records the lookup in the connection's
 * stats: its start and end time and the first address found. The HttpDNS service itself cannot be
 * reached, so the lookup is the system resolver's. The request itself is sent unchanged, under its
 * host name. A failed lookup is rethrown as UnknownHostException.
 */
public class HttpDnsInterceptor implements Interceptor {
    protected final HttpDnsConnection.ConnectStats stats;

    public HttpDnsInterceptor(HttpDnsConnection.ConnectStats stats) {
        this.stats = stats;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String host = chain.request().url().host();
        stats.dnsStartTime = System.currentTimeMillis();
        InetAddress[] addresses = resolve(host);
        stats.dnsEndTime = System.currentTimeMillis();
        if (addresses != null && addresses.length > 0) {
            stats.ip = addresses[0].getHostAddress();
        }
        return chain.proceed(chain.request());
    }

    protected InetAddress[] resolve(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
