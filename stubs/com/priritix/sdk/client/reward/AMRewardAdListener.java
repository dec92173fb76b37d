package com.priritix.sdk.client.reward;

import com.priritix.sdk.client.AMError;

import java.util.List;

/**
 * Stand-in for the AM ad SDK (cannot be had): the load result of reward ads.
 */
public interface AMRewardAdListener {
    void onAdLoaded(List<AMRewardAd> ads);

    void onAdVideoCached();

    void onAdLoadFail(AMError error);
}
