package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): the app's confirmation of an app download, handed
 * to setDownloadConfirmListener. The stand-in ads download nothing, so it is never asked.
 */
public interface AMDownloadConfirmListener {
}
