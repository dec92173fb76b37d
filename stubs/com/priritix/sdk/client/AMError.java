package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): the error handed to the SDK's error callbacks.
 */
public class AMError {

    public final int code;

    public AMError(int code) {
        this.code = code;
    }
}
