package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): one ad request (slot id, count and view size).
 */
public class AMAdLoadSlot {

    final String slotId;
    final int adCount;
    final AMAdSize adSize;

    private AMAdLoadSlot(Builder builder) {
        this.slotId = builder.slotId;
        this.adCount = builder.adCount;
        this.adSize = builder.adSize;
    }

    public static class Builder {
        private String slotId;
        private int adCount = 1;
        private AMAdSize adSize;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public Builder setAMAdSize(AMAdSize size) {
            this.adSize = size;
            return this;
        }

        /** The stand-in holds no auction, so a bid token changes nothing. */
        public Builder setSSBidToken(String token) {
            return this;
        }

        public Builder setVideoConfig(AMVideoConfigs configs) {
            return this;
        }

        public Builder setRewardConfig(AMRewardAdConfig config) {
            return this;
        }

        public AMAdLoadSlot build() {
            return new AMAdLoadSlot(this);
        }
    }
}
