package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): one mediated feed ad. It names its slot in
 * title and description, shows the replacement backend's placeholder picture, and renders a
 * plain view of its own: render reports it on the main looper, it reports onAdShow once on
 * screen, onAdClick on a click and the dislike callback when its close button is pressed.
 */
public class TTFeedAd extends TTNativeAd {

    private final Context context;
    private final String codeId;
    private final float widthDp;
    private final float heightDp;
    private FrameLayout view;
    private boolean destroyed;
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
        this.context = context;
        this.codeId = slot.codeId;
        float density = context.getResources().getDisplayMetrics().density;
        this.widthDp = slot.expressWidth > 0 ? slot.expressWidth
                : context.getResources().getDisplayMetrics().widthPixels / density;
        this.heightDp = slot.expressHeight > 0 ? slot.expressHeight : widthDp * 9 / 16;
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
        if (view == null) {
            view = PlainAdView.build(context, codeId);
            view.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
            view.setOnClickListener(v -> {
                if (renderListener != null) {
                    renderListener.onAdClick();
                }
            });
            PlainAdView.addCorner(view, "×", v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "close", false);
                }
            });
            PlainAdView.whenShown(view, () -> {
                if (!destroyed && renderListener != null) {
                    renderListener.onAdShow();
                }
            });
        }
        return view;
    }

    public void render() {
        View adView = getAdView();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (renderListener == null) {
                return;
            }
            if (destroyed) {
                renderListener.onRenderFail(adView, "ad destroyed", 40001);
            } else {
                renderListener.onRenderSuccess(adView, widthDp, heightDp, true);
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
        destroyed = true;
        if (view != null) {
            PlainAdView.remove(view);
        }
        renderListener = null;
        dislikeCallback = null;
    }
}
