package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): the size (px) an ad's view may take.
 */
public class AMAdSize {

    final int width;
    final int height;

    public AMAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
