package com.qq.e.ads.interstitial2;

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
import standin.PlainAdView;

/**
 * Stand-in for the GDT ad SDK (cannot be had): a full-screen interstitial for one slot.
 * loadFullScreenAD answers on the main looper (an empty slot id gets onNoAD). showFullScreenAD
 * lays a plain full-screen view over the activity; a click of it is reported, its close button
 * closes it.
 */
public class UnifiedInterstitialAD extends LiteAbstractAD {

    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "slot id is empty"));
                return;
            }
            ecpm = PlainAdView.ecpm(posId);
            valid = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void showFullScreenAD(Activity activity) {
        if (!valid) {
            listener.onNoAD(new AdError(4014, "ad not loaded"));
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
        image.setOnClickListener(v -> listener.onADClicked());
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
            root.removeView(frame);
            listener.onADClosed();
        });
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        listener.onADOpened();
        listener.onADExposure();
    }
}
