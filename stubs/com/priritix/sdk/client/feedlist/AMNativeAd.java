package com.priritix.sdk.client.feedlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priritix.sdk.client.AMAdMediaListener;
import com.priritix.sdk.client.AMAdMediaView;
import com.priritix.sdk.client.AMDownloadConfirmListener;

import java.util.List;
import standin.PlainAdView;

/**
 * Stand-in for the AM ad SDK (cannot be had): one plain native ad built from its slot id: a
 * picture (the replacement backend's placeholder image) whose title and description name the
 * slot. bindAdToView wraps the app's view; the wrapper reports onAdExposed once on screen and
 * onAdClicked on a click of a registered view.
 */
public class AMNativeAd {

    private final String slotId;

    public AMNativeAd(String slotId) {
        this.slotId = slotId;
    }

    public boolean isVideoAd() {
        return false;
    }

    public String getTitle() {
        return PlainAdView.title(slotId);
    }

    public String getDesc() {
        return PlainAdView.description(slotId);
    }

    public String getImageUrl() {
        return PlainAdView.imageUrl();
    }

    public int getVideoDuration() {
        return 0;
    }

    /** The stand-in ads download nothing, so the listener is never asked. */
    public void setDownloadConfirmListener(AMDownloadConfirmListener listener) {
    }

    public View bindAdToView(Context context, View adView, FrameLayout.LayoutParams logoParams, List<View> clickViews,
                             View creativeView, AMNativeInteractionListener listener) {
        PlainAdView.remove(adView);
        FrameLayout wrapper = new FrameLayout(context);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        wrapper.addView(adView, params != null ? params
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(c -> listener.onAdClicked());
            }
        }
        PlainAdView.whenShown(wrapper, listener::onAdExposed);
        return wrapper;
    }

    /** There is no video in the stand-in: the media view shows the picture and is reported ready. */
    public void bindMediaAdToView(AMAdMediaView mediaView, AMAdMediaListener listener) {
        ImageView image = new ImageView(mediaView.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mediaView.getContext().getApplicationContext()).load(getImageUrl()).into(image);
        mediaView.removeAllViews();
        mediaView.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoInit();
            listener.onVideoLoaded(getVideoDuration());
            listener.onVideoReady();
        });
    }
}
