package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import standin.PlainAdView;

/**
 * Stand-in for the GDT ad SDK (cannot be had): a reward video for one slot. loadAD answers on
 * the main looper (an empty slot id gets onError). showAD lays a plain full-screen view over the
 * activity; after a short play the reward is verified, and its close button closes it.
 */
public class RewardVideoAD extends LiteAbstractAD {

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "slot id is empty"));
                return;
            }
            ecpm = PlainAdView.ecpm(posId);
            valid = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        if (context instanceof Activity) {
            showAD((Activity) context);
        } else {
            listener.onError(new AdError(4014, "no activity to show in"));
        }
    }

    public void showAD(Activity activity) {
        if (!valid) {
            listener.onError(new AdError(4014, "ad not loaded"));
            return;
        }
        valid = false;
        PlainAdView.playOver(activity, posId, listener::onADClick, null, listener::onADClose, () -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + "-" + System.currentTimeMillis());
            listener.onReward(reward);
        });
        listener.onADShow();
        listener.onADExpose();
    }
}
