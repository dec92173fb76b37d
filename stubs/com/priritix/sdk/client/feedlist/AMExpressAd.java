package com.priritix.sdk.client.feedlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the AM ad SDK (cannot be had): one express ad. Its view is a plain frame built in
 * code; render reports it on the main looper, it reports onAdExposed once on screen, onAdClicked
 * on a click and onAdClosed when its close button is pressed.
 */
public class AMExpressAd {

    private final Context context;
    private final String slotId;
    private final int heightPx;
    private FrameLayout view;
    private boolean destroyed;
    private AMExpressInteractionListener listener;

    public AMExpressAd(Context context, String slotId, int widthPx, int heightPx) {
        this.context = context;
        this.slotId = slotId;
        int width = widthPx > 0 ? widthPx : context.getResources().getDisplayMetrics().widthPixels;
        this.heightPx = heightPx > 0 ? heightPx : width * 9 / 16;
    }

    public void setInteractionListener(AMExpressInteractionListener listener) {
        this.listener = listener;
    }

    public View getView() {
        if (view == null) {
            view = PlainAdView.build(context, slotId);
            view.setMinimumHeight(heightPx);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            PlainAdView.addCorner(view, "×", v -> {
                PlainAdView.remove(view);
                if (listener != null) {
                    listener.onAdClosed(this);
                }
            });
            PlainAdView.whenShown(view, () -> {
                if (!destroyed && listener != null) {
                    listener.onAdExposed(this);
                }
            });
        }
        return view;
    }

    public void render() {
        getView();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (destroyed) {
                listener.onRenderFail(this);
            } else {
                listener.onRenderSuccess(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (view != null) {
            PlainAdView.remove(view);
        }
        listener = null;
    }
}
