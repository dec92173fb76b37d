package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): hands out the loader.
 */
public class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
