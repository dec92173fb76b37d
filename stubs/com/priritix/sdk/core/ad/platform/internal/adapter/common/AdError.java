package com.priritix.sdk.core.ad.platform.internal.adapter.common;

/**
 * Stand-in for the AM ad SDK (cannot be had): an error of a network adapter.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
