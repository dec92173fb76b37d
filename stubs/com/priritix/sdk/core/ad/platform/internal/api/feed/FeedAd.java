package com.priritix.sdk.core.ad.platform.internal.api.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priritix.sdk.core.ad.platform.internal.api.video.VideoListener;

import java.util.List;

/**
 * Stand-in for the AM ad SDK (cannot be had): a self-rendered feed ad as the mediation hands it
 * to the app: its material, the binding of the app's views, and its video.
 */
public interface FeedAd {

    /** The events of a bound feed ad. */
    interface InteractionListener {
        void onAdExposed();

        void onAdClicked();
    }

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageUrlList();

    int getPictureWidth();

    int getPictureHeight();

    int getAdPatternType();

    double getAppPrice();

    boolean isVideoAd();

    int getVideoDuration();

    View bindAdToView(Context context, View container, FrameLayout.LayoutParams adSize, List<View> clickableViews,
                      View nonClickableView, InteractionListener listener);

    void bindMediaView(ViewGroup parent, VideoListener listener);

    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    void setVideoMute(boolean mute);

    void resume();

    void destroy();
}
