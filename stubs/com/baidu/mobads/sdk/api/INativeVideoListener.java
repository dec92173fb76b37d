package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the play events of an XNativeView.
 */
public interface INativeVideoListener {
    void onRenderingStart();

    void onPause();

    void onResume();

    void onCompletion();

    void onError();
}
