package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): how a native ad's video plays. The stand-in ads
 * are pictures, so the settings are taken and not used.
 */
public class AMVideoConfigs {

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public AMVideoConfigs build() {
            return new AMVideoConfigs();
        }
    }
}
