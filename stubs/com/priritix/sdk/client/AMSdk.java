package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): makes the loader for one request.
 */
public class AMSdk {

    public static AMAdLoader makeAdLoader(AMAdLoadSlot slot) {
        return new AMAdLoader(slot);
    }
}
