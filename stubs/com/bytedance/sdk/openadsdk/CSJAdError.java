package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the error of a splash request.
 */
public class CSJAdError {

    private final int code;

    CSJAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
