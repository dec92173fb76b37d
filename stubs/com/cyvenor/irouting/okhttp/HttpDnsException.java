// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.okhttp.HttpDnsException): the SDK's checked
// error.
package com.cyvenor.irouting.okhttp;

import java.io.IOException;

public class HttpDnsException extends IOException {
    public HttpDnsException(String message) {
        super(message);
    }
}
