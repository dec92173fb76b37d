package com.priritix.sdk.client.reward;

import com.priritix.sdk.client.AMError;

import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the events of a shown reward ad.
 */
public interface AMRewardInteractionListener {
    void onAdExposed();

    void onAdClicked();

    void onVideoComplete();

    void onReward(Map<String, Object> extra);

    void onAdClosed();

    void onAdError(AMError error);
}
