/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the app's verdict on its unlock ad.
 */
package com.bytedance.sdk.djx;

public class DJXRewardAdResult {
    private final boolean verify;

    public DJXRewardAdResult(boolean verify) {
        this.verify = verify;
    }

    /** Read by the detail widget. */
    public boolean isVerify() {
        return verify;
    }
}
