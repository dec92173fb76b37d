package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): how a native ad's video view plays. The
 * stand-in ads are pictures, so the settings are taken and not used.
 */
public class KsAdVideoPlayConfig {

    public static class Builder {

        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
