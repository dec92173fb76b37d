package com.priritix.sdk.core.media.config;

/**
 * Stand-in for the AM ad SDK (cannot be had): how a VideoPlayerView plays.
 */
public class PlayerConfig {

    private final boolean autoPlayMuted;

    private PlayerConfig(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted;

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            this.autoPlayMuted = muted;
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

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
