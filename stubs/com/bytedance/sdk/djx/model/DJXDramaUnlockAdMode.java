/*
 * Stand-in for the ByteDance short-drama SDK (DJX): how episodes are unlocked. MODE_SPECIFIC means
 * the first N episodes (the config's free count) are free and the rest go through the app's
 * IDJXDramaUnlockListener.
 */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_SPECIFIC
}
