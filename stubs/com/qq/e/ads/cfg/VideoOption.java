package com.qq.e.ads.cfg;

import standin.PlainVideoOptions;

/**
 * Stand-in for the GDT ad SDK (cannot be had): the video play options handed to bindMediaView.
 * The stand-in ads are pictures, so the options are taken and not used.
 */
public class VideoOption {

    public static class Builder extends PlainVideoOptions<Builder> {

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
