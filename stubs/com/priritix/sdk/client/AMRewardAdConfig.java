package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): the reward settings of a request (the user the
 * reward goes to).
 */
public class AMRewardAdConfig {

    private String userId;

    public void setUserID(String userId) {
        this.userId = userId;
    }
}
