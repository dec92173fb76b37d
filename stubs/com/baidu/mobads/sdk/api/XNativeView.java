package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the view a feed ad's video plays in. The
 * stand-in ads have no video, so render shows the ad's picture and reports the rendering start;
 * pause and resume are reported too, and a click of the view goes to its click listener.
 */
public class XNativeView extends FrameLayout {

    private NativeResponse nativeItem;
    private INativeVideoListener videoListener;
    private INativeViewClickListener clickListener;

    public interface INativeViewClickListener {
        void onNativeViewClick(XNativeView view);
    }

    public XNativeView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onNativeViewClick(this);
            }
        });
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onNativeViewClick(this);
            }
        });
    }

    public void setNativeItem(NativeResponse item) {
        this.nativeItem = item;
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.videoListener = listener;
    }

    public void setNativeViewClickListener(INativeViewClickListener listener) {
        this.clickListener = listener;
    }

    public void render() {
        if (nativeItem == null) {
            if (videoListener != null) {
                videoListener.onError();
            }
            return;
        }
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext().getApplicationContext()).load(nativeItem.getImageUrl()).into(image);
        removeAllViews();
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (videoListener != null) {
            videoListener.onRenderingStart();
        }
    }

    public void pause() {
        if (videoListener != null) {
            videoListener.onPause();
        }
    }

    public void resume() {
        if (videoListener != null) {
            videoListener.onResume();
        }
    }

    public void stop() {
        removeAllViews();
    }

    /** There is no video, so neither sound nor a progress bar; these settings change nothing. */
    public void setVideoMute(boolean mute) {
    }

    public void setShowProgress(boolean show) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setProgressBackgroundColor(int color) {
    }

    public void setProgressHeightInDp(int heightDp) {
    }

    public void setUseDownloadFrame(boolean use) {
    }
}
