package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import standin.PlainExpressAd;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): one express ad. Its view is a plain frame
 * built in code; render reports it on the main looper, it reports onAdShow once on screen,
 * onAdClicked on a click and the dislike callback when its close button is pressed.
 */
public class TTNativeExpressAd {

    /** The interaction type reported with show and click: the landing page opens in a browser. */
    private static final int INTERACTION_BROWSER = 2;

    private final PlainExpressAd ad;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private ExpressVideoAdListener videoAdListener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.ad = new PlainExpressAd(context, slot.codeId, slot.expressWidth, slot.expressHeight);
    }

    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    public View getExpressAdView() {
        return ad.view(() -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(getExpressAdView(), INTERACTION_BROWSER);
            }
        }, () -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "close", false);
            }
        }, () -> {
            if (interactionListener != null) {
                interactionListener.onAdShow(getExpressAdView(), INTERACTION_BROWSER);
            }
        });
    }

    public void render() {
        View adView = getExpressAdView();
        ad.render(() -> {
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(adView, ad.widthDp, ad.heightDp);
            }
        }, () -> {
            if (interactionListener != null) {
                interactionListener.onRenderFail(adView, "ad destroyed", 40001);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /** The stand-in ads are pictures, so the video listener is kept and never called. */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void destroy() {
        ad.destroy();
        interactionListener = null;
        dislikeCallback = null;
    }
}
