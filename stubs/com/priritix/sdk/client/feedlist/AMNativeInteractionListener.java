package com.priritix.sdk.client.feedlist;

import com.priritix.sdk.client.AMError;

/**
 * Stand-in for the AM ad SDK (cannot be had): the events of a bound native ad.
 */
public interface AMNativeInteractionListener {
    void onAdExposed();

    void onAdClicked();

    void onADStatusChanged(int status);

    void onAdError(AMError error);

    void onLoadApkProgress(int percentage);
}
