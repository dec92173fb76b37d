package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the mediation part of an AdSlot. The
 * stand-in has no other networks to mediate, so it is taken and not used.
 */
public class MediationAdSlot {

    public static class Builder {

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
