package com.priritix.sdk.client.core.ad.internal.api;

/**
 * Stand-in for the AM ad SDK (cannot be had): the size (px) an ad may take; 0 means "not set".
 */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
