/*
 * Stand-in for the SSP vendor's imgo network library (com.hunantv.imgo): the method and multipart
 * body of a request.
 */
package com.hunantv.imgo.net;

import com.cyvenor.task.http.MultiParts;

public class ImgoHttpParams {
    private final String method;
    private MultiParts multiParts;

    public ImgoHttpParams(String method) {
        this.method = method;
    }

    public void setMultiParts(MultiParts multiParts) {
        this.multiParts = multiParts;
    }

    @Override
    public String toString() {
        return "ImgoHttpParams{" + method + ", multipart=" + (multiParts != null) + "}";
    }
}
