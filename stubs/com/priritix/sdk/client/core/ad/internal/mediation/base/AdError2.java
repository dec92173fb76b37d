package com.priritix.sdk.client.core.ad.internal.mediation.base;

/**
 * Stand-in for the AM ad SDK (cannot be had): an error of a network adapter.
 */
public class AdError2 {

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
