package com.jd.ad.sdk.nativead;

/**
 * Stand-in for the JD ad SDK (cannot be had): the load result of a JADNative.
 */
public interface JADNativeLoadListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String msg);
}
