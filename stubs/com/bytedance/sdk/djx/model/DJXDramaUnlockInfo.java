/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the app's answer to an unlock flow
 * (IDJXDramaUnlockListener.UnlockCallback.onConfirm): which drama, how many episodes, paid how, and
 * whether the app gives the unlock up.
 */
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    final long dramaId;
    final int lockSet;
    final DJXDramaUnlockMethod method;
    final boolean cancelUnlock;

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean cancelUnlock) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
        this.cancelUnlock = cancelUnlock;
    }

    /** Read by the detail widget. */
    public int getLockSet() {
        return lockSet;
    }

    /** Read by the detail widget. */
    public DJXDramaUnlockMethod getMethod() {
        return method;
    }

    /** Read by the detail widget: true ends the flow without unlocking. */
    public boolean isCancelUnlock() {
        return cancelUnlock;
    }
}
