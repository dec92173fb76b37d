package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import standin.PlainAdView;
import standin.PlainExpressAd;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): one mediated feed ad. It names its slot in
 * title and description, shows the replacement backend's placeholder picture, and renders a
 * plain view of its own: render reports it on the main looper, it reports onAdShow once on
 * screen, onAdClick on a click and the dislike callback when its close button is pressed.
 */
public class TTFeedAd extends TTNativeAd {

    private final String codeId;
    private final PlainExpressAd ad;
    private MediationExpressRenderListener renderListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private VideoAdListener videoAdListener;

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    TTFeedAd(Context context, AdSlot slot) {
        this.codeId = slot.codeId;
        this.ad = new PlainExpressAd(context, slot.codeId, slot.expressWidth, slot.expressHeight);
    }

    public String getTitle() {
        return PlainAdView.title(codeId);
    }

    public String getDescription() {
        return PlainAdView.description(codeId);
    }

    public TTImage getIcon() {
        return new TTImage(PlainAdView.imageUrl());
    }

    public MediationNativeManager getMediationManager() {
        return new MediationNativeManager();
    }

    public View getAdView() {
        return ad.view(() -> {
            if (renderListener != null) {
                renderListener.onAdClick();
            }
        }, () -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "close", false);
            }
        }, () -> {
            if (renderListener != null) {
                renderListener.onAdShow();
            }
        });
    }

    public void render() {
        View adView = getAdView();
        ad.render(() -> {
            if (renderListener != null) {
                renderListener.onRenderSuccess(adView, ad.widthDp, ad.heightDp, true);
            }
        }, () -> {
            if (renderListener != null) {
                renderListener.onRenderFail(adView, "ad destroyed", 40001);
            }
        });
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.renderListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** The stand-in ads are pictures, so the video listener is kept and never called. */
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void destroy() {
        ad.destroy();
        renderListener = null;
        dislikeCallback = null;
    }
}
