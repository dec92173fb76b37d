package com.kwad.sdk.api;

import com.kwad.sdk.api.model.SplashAdExtraData;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): one ad request (slot id and ad count).
 */
public class KsScene {

    final long posId;
    final int adNum;

    private KsScene(Builder builder) {
        this.posId = builder.posId;
        this.adNum = builder.adNum;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public Builder setSplashExtraData(SplashAdExtraData data) {
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
