package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the local mediation settings handed to
 * TTAdConfig. The stand-in has no other networks to mediate, so they are taken and not used.
 */
public class MediationConfig {

    public static class Builder {

        public Builder setCustomLocalConfig(JSONObject config) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
