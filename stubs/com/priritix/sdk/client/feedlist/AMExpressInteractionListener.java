package com.priritix.sdk.client.feedlist;

import com.priritix.sdk.client.AMError;

/**
 * Stand-in for the AM ad SDK (cannot be had): the events of an express ad.
 */
public interface AMExpressInteractionListener {
    void onRenderSuccess(AMExpressAd ad);

    void onRenderFail(AMExpressAd ad);

    void onAdExposed(AMExpressAd ad);

    void onAdClicked(AMExpressAd ad);

    void onAdClosed(AMExpressAd ad);

    void onAdError(AMError error);

    void onADLeftApplication(AMExpressAd ad);

    void onADOpenOverlay(AMExpressAd ad);

    void onADCloseOverlay(AMExpressAd ad);
}
