/*
 * Stand-in for the ByteDance short-drama SDK (DJX): settings of the drama-detail widget: unlock mode,
 * number of free episodes, the app's unlock and event listeners, and layout switches.
 */
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

/**
 * Holds the detail widget's settings: obtain fixes the unlock mode, free-episode count and unlock
 * listener for good, chained setters add the event listener and hide switches, and the offset
 * setters return void, so they cannot be chained.
 */
public class DJXDramaDetailConfig {
    private final DJXDramaUnlockAdMode mode;
    private final int freeSet;
    private final IDJXDramaUnlockListener unlockListener;
    private IDJXDramaListener listener;
    private boolean hideRewardDialog;
    private boolean hideBottomInfo;
    private int bottomOffset;
    private int topOffset;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        this.mode = mode;
        this.freeSet = freeSet;
        this.unlockListener = unlockListener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        return new DJXDramaDetailConfig(mode, freeSet, unlockListener);
    }

    public DJXDramaDetailConfig listener(IDJXDramaListener listener) {
        this.listener = listener;
        return this;
    }

    public DJXDramaDetailConfig hideRewardDialog(boolean hide) {
        this.hideRewardDialog = hide;
        return this;
    }

    public DJXDramaDetailConfig hideBottomInfo(boolean hide) {
        this.hideBottomInfo = hide;
        return this;
    }

    public void setBottomOffset(int px) {
        this.bottomOffset = px;
    }

    public void setTopOffset(int px) {
        this.topOffset = px;
    }

    // Read by the detail widget.

    public DJXDramaUnlockAdMode getMode() {
        return mode;
    }

    public int getFreeSet() {
        return freeSet;
    }

    public IDJXDramaUnlockListener getUnlockListener() {
        return unlockListener;
    }

    public IDJXDramaListener getListener() {
        return listener;
    }

    public boolean isHideRewardDialog() {
        return hideRewardDialog;
    }

    public boolean isHideBottomInfo() {
        return hideBottomInfo;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }
}
