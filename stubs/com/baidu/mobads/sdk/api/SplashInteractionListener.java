package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the events of a SplashAd.
 */
public interface SplashInteractionListener {
    void onADLoaded();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onLpClosed();

    void onAdCacheSuccess();

    void onAdCacheFailed();
}
