/*
 * getExtra always reports price 100. The view's minimum height is the slot height times screen
 * density, so 150 dp at density 3.0 gives 450 px. The listener is held until destroy clears it,
 * which also detaches the view.
 */
package com.jd.ad.sdk.feed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

/**
 * Stand-in for the JD ad SDK (cannot be had): a rendered feed ad for one slot. loadAd answers on
 * the main looper (an empty slot id gets onLoadFailure) and hands over a plain view built in
 * code: it reports onExposure once on screen, onClick on a click and onClose on its close
 * button.
 */
public class JADFeed {

    private static final int PLAIN_PRICE = 100;

    private final Context context;
    private final JADSlot slot;
    private JADFeedListener listener;
    private FrameLayout view;

    public JADFeed(Context context, JADSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public JADExtra getExtra() {
        return new JADExtra(PLAIN_PRICE);
    }

    public void loadAd(JADFeedListener feedListener) {
        this.listener = feedListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                feedListener.onLoadFailure(40001, "slot id is empty");
                return;
            }
            feedListener.onLoadSuccess();
            feedListener.onRenderSuccess(buildView());
        });
    }

    private View buildView() {
        String slotId = slot.getSlotID();
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        float density = context.getResources().getDisplayMetrics().density;
        view.setMinimumHeight((int) (slot.getHeight() * density));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext())
                .load(System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png").into(image);
        view.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText("Ad " + slotId + "\nPlain ad for slot " + slotId);
        view.addView(text, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        TextView close = new TextView(context);
        close.setTextColor(Color.WHITE);
        close.setTextSize(18);
        close.setPadding(24, 24, 24, 24);
        close.setText("×");
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onExposure();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void destroy() {
        listener = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
