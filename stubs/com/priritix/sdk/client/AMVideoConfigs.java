package com.priritix.sdk.client;

import standin.PlainVideoOptions;

/**
 * Stand-in for the AM ad SDK (cannot be had): how a native ad's video plays. The stand-in ads
 * are pictures, so the settings are taken and not used.
 */
public class AMVideoConfigs {

    public static class Builder extends PlainVideoOptions<Builder> {

        public AMVideoConfigs build() {
            return new AMVideoConfigs();
        }
    }
}
