/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the app's side of unlocking a locked episode.
 * The detail widget calls unlockFlowStart; the app answers UnlockCallback.onConfirm; for
 * METHOD_AD the widget then calls showCustomAd and the app answers CustomAdCallback.onRewardVerify;
 * the widget ends with unlockFlowEnd (null status on success).
 */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

public interface IDJXDramaUnlockListener {

    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, Object> map);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus errCode, Map<String, Object> map);

    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    interface CustomAdCallback {
        void onShow(String ecpm);

        void onRewardVerify(DJXRewardAdResult result);
    }

    /** Why a flow ended without unlocking. */
    enum UnlockErrorStatus {
        /** The app gave the unlock up (onConfirm with a null or cancelling info, or the dialog was closed). */
        UNLOCK_CANCELLED,
        /** The app's ad answered onRewardVerify with an unverified result. */
        REWARD_NOT_VERIFIED
    }
}
