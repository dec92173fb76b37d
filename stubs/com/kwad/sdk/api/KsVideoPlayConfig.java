package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): how a full-screen ad is shown. The stand-in
 * covers the activity either way, so the setting is taken and not used.
 */
public class KsVideoPlayConfig {

    public static class Builder {

        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
