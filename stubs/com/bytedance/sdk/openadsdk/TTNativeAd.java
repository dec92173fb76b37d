package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the base of a self-rendered ad. The
 * stand-in ads are large pictures.
 */
public class TTNativeAd {

    TTNativeAd() {
    }

    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }
}
