package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the options of a request. The stand-in ads are
 * plain pictures, so the options are taken and not used.
 */
public class RequestParameters {

    public static class Builder {

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder addExtra(String key, String value) {
            return this;
        }

        public Builder addCustExt(String key, String value) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
