/*
 * Stand-in for the ByteDance short-drama SDK (DJX): start-up settings (only the debug switch, which
 * turns on the stand-in's logging).
 */
package com.bytedance.sdk.djx;

public class DJXSdkConfig {
    private boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DJXSdkConfig build() {
            DJXSdkConfig config = new DJXSdkConfig();
            config.setDebug(debug);
            return config;
        }
    }
}
