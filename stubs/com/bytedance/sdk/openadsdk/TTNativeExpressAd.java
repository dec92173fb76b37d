package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): one express ad. Its view is a plain frame
 * built in code; render reports it on the main looper, it reports onAdShow once on screen,
 * onAdClicked on a click and the dislike callback when its close button is pressed.
 */
public class TTNativeExpressAd {

    /** The interaction type reported with show and click: the landing page opens in a browser. */
    private static final int INTERACTION_BROWSER = 2;

    private final Context context;
    private final String codeId;
    private final float widthDp;
    private final float heightDp;
    private FrameLayout view;
    private boolean destroyed;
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
        this.context = context;
        this.codeId = slot.codeId;
        float density = context.getResources().getDisplayMetrics().density;
        this.widthDp = slot.expressWidth > 0 ? slot.expressWidth
                : context.getResources().getDisplayMetrics().widthPixels / density;
        this.heightDp = slot.expressHeight > 0 ? slot.expressHeight : widthDp * 9 / 16;
    }

    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    public View getExpressAdView() {
        if (view == null) {
            view = PlainAdView.build(context, codeId);
            view.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
            view.setOnClickListener(v -> {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, INTERACTION_BROWSER);
                }
            });
            PlainAdView.addCorner(view, "×", v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "close", false);
                }
            });
            PlainAdView.whenShown(view, () -> {
                if (!destroyed && interactionListener != null) {
                    interactionListener.onAdShow(view, INTERACTION_BROWSER);
                }
            });
        }
        return view;
    }

    public void render() {
        View adView = getExpressAdView();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interactionListener == null) {
                return;
            }
            if (destroyed) {
                interactionListener.onRenderFail(adView, "ad destroyed", 40001);
            } else {
                interactionListener.onRenderSuccess(adView, widthDp, heightDp);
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
        destroyed = true;
        if (view != null) {
            PlainAdView.remove(view);
        }
        interactionListener = null;
        dislikeCallback = null;
    }
}
