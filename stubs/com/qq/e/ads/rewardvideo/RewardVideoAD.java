package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

    private static final long PLAY_MS = 3000;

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
        ViewGroup root = activity.findViewById(android.R.id.content);
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity.getApplicationContext())
                .load(System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png").into(image);
        image.setOnClickListener(v -> listener.onADClick());
        frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText("Ad " + posId + "\nPlain ad for slot " + posId);
        frame.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        TextView close = new TextView(activity);
        close.setTextColor(Color.WHITE);
        close.setText("×");
        close.setTextSize(24);
        close.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            root.removeView(frame);
            listener.onADClose();
        });
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + "-" + System.currentTimeMillis());
            listener.onReward(reward);
        }, PLAY_MS);
    }
}
