package com.priritix.sdk.client.splash;

import com.priritix.sdk.client.AMError;

/**
 * Stand-in for the AM ad SDK (cannot be had): the events of a shown splash ad.
 */
public interface AMSplashInteractionListener {
    void onAdExposed();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);

    void onAdClosed();

    void onAdError(AMError error);
}
