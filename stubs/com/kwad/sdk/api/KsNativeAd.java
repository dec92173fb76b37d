package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): one plain native ad built from its slot id:
 * a single picture (the replacement backend's placeholder image) whose texts name the slot. Once
 * registered it reports onAdShow when its container is on screen and onAdClicked on a click of a
 * registered view.
 */
public class KsNativeAd {

    /** Material type of a single picture (1 would be a video). */
    private static final int MATERIAL_SINGLE_IMAGE = 2;
    /** Interaction type of a landing page (1 would be an app download). */
    private static final int INTERACTION_LANDING_PAGE = 2;

    private final long posId;
    private VideoPlayListener videoPlayListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public interface VideoPlayListener {
        void onVideoPlayReady();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }

    KsNativeAd(long posId) {
        this.posId = posId;
    }

    public int getMaterialType() {
        return MATERIAL_SINGLE_IMAGE;
    }

    public int getInteractionType() {
        return INTERACTION_LANDING_PAGE;
    }

    public String getProductName() {
        return PlainAdView.title(posId);
    }

    public String getAppName() {
        return PlainAdView.title(posId);
    }

    public String getAdDescription() {
        return PlainAdView.description(posId);
    }

    public String getActionDescription() {
        return "查看详情";
    }

    public String getAdSource() {
        return "ks";
    }

    public String getAdSourceLogoUrl(int style) {
        return PlainAdView.imageUrl();
    }

    public String getAppIconUrl() {
        return PlainAdView.imageUrl();
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(PlainAdView.imageUrl()));
    }

    public KsImage getVideoCoverImage() {
        return new KsImage(PlainAdView.imageUrl());
    }

    public String getVideoUrl() {
        return "";
    }

    public int getVideoWidth() {
        return 1280;
    }

    public int getVideoHeight() {
        return 720;
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getECPM() {
        return PlainAdView.ecpm(posId);
    }

    /** There is no video in the stand-in, so the view shows the ad's picture. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return PlainAdView.build(context, posId);
    }

    /** The stand-in ads are pictures, so the listener is kept and never called. */
    public void setVideoPlayListener(VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews,
                                           AdInteractionListener listener) {
        for (View view : clickViews.keySet()) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        PlainAdView.whenShown(container, () -> listener.onAdShow(this));
    }
}
