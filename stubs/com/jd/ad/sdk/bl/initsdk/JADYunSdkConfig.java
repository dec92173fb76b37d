/*
 * Only the app id and private controller are kept; setEnableLog and setSupportMultiProcess store
 * nothing.
 */
package com.jd.ad.sdk.bl.initsdk;

/**
 * Stand-in for the JD ad SDK (cannot be had): the start-up settings handed to JADYunSdk.init.
 */
public class JADYunSdkConfig {

    private final String appId;
    private final JADPrivateController privateController;

    private JADYunSdkConfig(Builder builder) {
        this.appId = builder.appId;
        this.privateController = builder.privateController;
    }

    public static class Builder {
        private String appId;
        private JADPrivateController privateController;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public Builder setSupportMultiProcess(boolean support) {
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            this.privateController = controller;
            return this;
        }

        public JADYunSdkConfig build() {
            return new JADYunSdkConfig(this);
        }
    }
}
