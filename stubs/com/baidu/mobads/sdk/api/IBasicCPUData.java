package com.baidu.mobads.sdk.api;

import android.view.View;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): one item of the SDK's content feed, as the
 * progress button reads it. The stand-in serves no content feed, so nothing hands one out.
 */
public interface IBasicCPUData {
    int getDownloadStatus();

    void pauseAppDownload();

    void cancelAppDownload();

    void handleCreativeView(View view);
}
