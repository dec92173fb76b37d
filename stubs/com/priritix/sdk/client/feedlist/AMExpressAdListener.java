package com.priritix.sdk.client.feedlist;

import com.priritix.sdk.client.AMError;

import java.util.List;

/**
 * Stand-in for the AM ad SDK (cannot be had): the load result of express ads.
 */
public interface AMExpressAdListener {
    void onAdLoaded(List<AMExpressAd> ads);

    void onAdLoadFail(AMError error);
}
