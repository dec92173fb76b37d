/*
 * Keeps the slot id and size; setImageSize goes through setSize, while setAdType and
 * setCloseButtonHidden store nothing.
 */
package com.jd.ad.sdk.dl.model;

/**
 * Stand-in for the JD ad SDK (cannot be had): one ad request (slot id and view size in dp).
 */
public class JADSlot {

    private final String slotId;
    private final float widthDp;
    private final float heightDp;

    private JADSlot(Builder builder) {
        this.slotId = builder.slotId;
        this.widthDp = builder.widthDp;
        this.heightDp = builder.heightDp;
    }

    public String getSlotID() {
        return slotId;
    }

    public float getWidth() {
        return widthDp;
    }

    public float getHeight() {
        return heightDp;
    }

    public static class Builder {
        private String slotId;
        private float widthDp;
        private float heightDp;

        public Builder setSlotID(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setSize(float widthDp, float heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        public Builder setImageSize(int widthDp, int heightDp) {
            return setSize(widthDp, heightDp);
        }

        public Builder setAdType(int type) {
            return this;
        }

        public Builder setCloseButtonHidden(boolean hidden) {
            return this;
        }

        public JADSlot build() {
            return new JADSlot(this);
        }
    }
}
