package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the plain views of the stand-in ads, built
 * in code, and the slot-named texts they show.
 */
final class PlainAdView {

    private PlainAdView() {
    }

    static String title(String adPlaceId) {
        return "Ad " + adPlaceId;
    }

    static String description(String adPlaceId) {
        return "Plain ad for slot " + adPlaceId;
    }

    static String imageUrl() {
        return System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png";
    }

    /** The picture filling a frame, with the title and description at its foot. */
    static FrameLayout build(Context context, String adPlaceId) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(imageUrl()).into(image);
        frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(title(adPlaceId) + "\n" + description(adPlaceId));
        frame.addView(text, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return frame;
    }

    /** A text button in the frame's top right corner (close, skip). */
    static TextView addCorner(FrameLayout frame, String label, View.OnClickListener click) {
        TextView corner = new TextView(frame.getContext());
        corner.setTextColor(Color.WHITE);
        corner.setTextSize(18);
        corner.setPadding(24, 24, 24, 24);
        corner.setText(label);
        corner.setOnClickListener(click);
        frame.addView(corner, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return corner;
    }

    /** Lays the frame over the whole activity. */
    static void cover(Activity activity, View frame) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
    }

    static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs the action on the main looper once the view is attached to a window. */
    static void whenShown(View view, Runnable action) {
        if (view.isAttachedToWindow()) {
            new Handler(Looper.getMainLooper()).post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                new Handler(Looper.getMainLooper()).post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
