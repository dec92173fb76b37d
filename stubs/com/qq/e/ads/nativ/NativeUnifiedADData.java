package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.List;
import java.util.Map;
import standin.PlainAdView;

/**
 * Stand-in for the GDT ad SDK (cannot be had): one plain native ad built from its slot id. Its
 * title and description name the slot, its picture is the replacement backend's placeholder
 * image. Once bound, it reports onADExposed when its container is on screen and onADClicked on a
 * click of a registered view.
 */
public class NativeUnifiedADData {

    private final String posId;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean exposed;
    private boolean destroyed;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "Ad " + posId;
    }

    public String getDesc() {
        return "Plain ad for slot " + posId;
    }

    public String getImgUrl() {
        return System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png";
    }

    public String getIconUrl() {
        return getImgUrl();
    }

    /**
     * Fixed at 1280 by 720 in this stub, and the pattern type below is fixed too; the SDK gives
     * each ad's own picture size and pattern.
     */
    public int getPictureWidth() {
        return 1280;
    }

    public int getPictureHeight() {
        return 720;
    }

    public int getAdPatternType() {
        return AdPatternType.NATIVE_2IMAGE_2TEXT;
    }

    public int getECPM() {
        return PlainAdView.ecpm(posId);
    }

    public boolean isValid() {
        return !destroyed;
    }

    /**
     * Whether it is an app ad, its app status, progress and video duration are fixed values in
     * this stub, where the SDK reports them for each ad.
     */
    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public void sendWinNotification(Map<String, Object> params) {
        Log.i("GDT", "win notice " + posId + " " + params);
    }

    public void sendLossNotification(Map<String, Object> params) {
        Log.i("GDT", "loss notice " + posId + " " + params);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Clicks on the given views report onADClicked; the exposure is reported once the container
     * is attached to a window.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        View.OnClickListener click = v -> {
            if (eventListener != null && !destroyed) {
                eventListener.onADClicked();
            }
        };
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
        if (customClickViews != null) {
            for (View v : customClickViews) {
                v.setOnClickListener(click);
            }
        }
        if (container.isAttachedToWindow()) {
            expose();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    expose();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void expose() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!exposed && !destroyed && eventListener != null) {
                exposed = true;
                eventListener.onADExposed();
            }
        });
    }

    /**
     * Shows the ad's picture in the media view and reports the video as ready; there is no video
     * to play in the stand-in.
     */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        this.mediaListener = listener;
        ImageView image = new ImageView(mediaView.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaView.removeAllViews();
        mediaView.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Glide.with(mediaView.getContext().getApplicationContext()).load(getImgUrl()).into(image);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoInit();
            listener.onVideoLoaded(getVideoDuration());
            listener.onVideoReady();
        });
    }

    /**
     * The flag is ignored in this stub; in the SDK it mutes or unmutes the video bound by
     * bindMediaView.
     */
    public void setVideoMute(boolean mute) {
    }

    public void startVideo() {
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
    }

    public void pauseVideo() {
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void resumeVideo() {
        if (mediaListener != null) {
            mediaListener.onVideoResume();
        }
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        mediaListener = null;
    }
}
