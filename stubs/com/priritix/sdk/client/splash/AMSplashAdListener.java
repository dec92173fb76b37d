package com.priritix.sdk.client.splash;

import com.priritix.sdk.client.AMError;

import java.util.List;

/**
 * Stand-in for the AM ad SDK (cannot be had): the load result of splash ads.
 */
public interface AMSplashAdListener {
    void onAdLoaded(List<AMSplashAd> ads);

    void onAdLoadFail(AMError error);
}
