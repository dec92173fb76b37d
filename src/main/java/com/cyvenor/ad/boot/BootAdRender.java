/*
 * Builds and drives the boot-screen ad. It inflates a layout that holds a play container and a
 * logo container, and gets a renderer for the boot item from the inherited render manager. It then
 * lays a BootAdOverlay over that renderer and starts a countdown. prepare must run findViews,
 * createRender and attach in that order, because each step uses the views or renderer made by the
 * step before. release detaches both layers and releases the manager.
 */
package com.cyvenor.ad.boot;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltenix.R;
import com.teltenix.net.bean.BootAdBean;
import com.cyvenor.ad.boot.overlay.BootAdOverlay;
import com.cyvenor.ad.render.BaseAdRender;
import com.cyvenor.ad.render.MediaAdRender;
import com.cyvenor.ad.render.PlayerAdRender;
import com.cyvenor.ad.view.BaseRender;

import app.common.util.DeviceUtils2;
import app.common.util.ViewUtils;

public class BootAdRender extends BaseRender<BootAdBean> {
    private View rootView;
    private ViewGroup playContainer;
    public View adView;
    private View customView;
    private ViewGroup largeLogContainer;

    public BootAdRender(Context context, ViewGroup adContainer) {
        super(context, adContainer);
    }


    @Override
    public void start() {
        // Without a context or ad data, start returns without preparing anything and without
        // reporting an error.
        if (context == null || adData == null) {
            return;
        }
        boolean isPrepare = prepare(context);
        // prepare reports success only when a renderer was created; otherwise the callback gets
        // code -110 and super.start is skipped.
        if (!isPrepare) {
            if (callback != null) {
                callback.onError("", -110, "渲染失败");
            }
            return;
        }
        // A non-empty URL from the boot item is handed to the renderer before the base start runs;
        // an empty one leaves the renderer as created.
        if (!TextUtils.isEmpty(adData.data.url)) {
            adRender.setUrl(adData.data.url);
        }
        super.start();
    }

    @Override
    public void resume() {
        super.resume();
        if (overlay instanceof BootAdOverlay) {
            ((BootAdOverlay) overlay).onResume();
        }
    }

    @Override
    public void pause() {
        if (overlay != null) {
            // The overlay receives the countdown time still remaining at the moment of pausing.
            overlay.onPause(getRemainingTime());
        }
    }

    @Override
    public void release() {
        System.out.println("BaseRender release  ");
        running = false;
        // Views are detached before the manager is released: first the overlay from the play
        // container, then the root from the host container.
        if (overlay != null) {
            ViewUtils.removeView(playContainer, overlay.getView());
        }
        if (rootView != null) {
            ViewUtils.removeView(container, rootView);
        }
        if (renderManager != null) {
            renderManager.release();
            renderManager = null;
        }
        overlay = null;
        adRender = null;
    }


    @Override
    public void createRender(Context context) {
        // Depends on findViews having run, because the renderer's view is placed into
        // playContainer.
        if (adData != null && playContainer != null) {
            adRender = renderManager.showBootItem(context, playContainer, adData.data);
            if (adRender != null) {
                if (adRender instanceof PlayerAdRender) {
                    ((PlayerAdRender) adRender).setMode(1);
                }
                // The renderer reports through the inherited renderCallback and receives the
                // duration that prepare has already range-checked.
                adRender.setCallback(renderCallback);
                ((BaseAdRender) adRender).setDuration(adData.data.duration);
            }
        }
    }


    @Override
    public void attach(Context context) {
        // An overlay view left from an earlier attach is taken off first, because renderAd
        // replaces the overlay with a new one.
        if (overlay != null) {
            ViewUtils.removeView(playContainer, overlay.getView());
        }
        renderAd(context);
        if (overlay != null) {
            // An ad view given through setAdView before start reaches the overlay before show, so
            // it is there when the data is displayed.
            if (adView != null && overlay instanceof BootAdOverlay) {
                ((BootAdOverlay) overlay).setAdView(adView);
            }
            overlay.show(adData);
        }
    }

    @Override
    public boolean prepare(Context context) {
        // Durations from 4 to 9 are kept and anything else falls back to 3, so 12 becomes 3 while
        // 5 stays 5; the countdown below uses this value.
        if (adData.data.duration <= 3 || adData.data.duration >= 10)                        //合法性校验
            adData.data.duration = 3;
        findViews(context);
        createRender(context);
        attach(context);
        ViewUtils.removeView(container, rootView);
        ViewUtils.addView(container, rootView);
        startCountdown(adData.data.duration);

        // The custom view is shown only for a media renderer whose play container has layout
        // params, and the container is resized to the screen first.
        if (customView != null && playContainer != null) {
            ViewGroup.LayoutParams layoutParams = playContainer.getLayoutParams();
            if (layoutParams != null && adRender instanceof MediaAdRender) {
                adjustSize(context, layoutParams);
                ViewUtils.addView(largeLogContainer, customView);
            }
        }

        // Success means only that a renderer exists; the views are attached and the countdown
        // starts either way.
        return adRender != null;
    }

    private void findViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_boot_playview, null);
        playContainer = rootView.findViewById(R.id.playview_container);
        largeLogContainer = rootView.findViewById(R.id.largeLog);
    }

    /**
     * 新增自定义的view
     *
     * @param view
     */
    public void setCustomView(View view) {
        customView = view;
    }

    /**
     * Sizes the play container from the screen ratio height/width: above 1.88 it takes 80% of the
     * height, below 1.67 it takes 90%, and otherwise a 1080:1632 box at full width.
     */
    private void adjustSize(Context context, ViewGroup.LayoutParams layoutParams) {
        Point point = DeviceUtils2.getScreenSize(context);
        if (point == null) {
            return;
        }
        int height = point.y;
        int width = point.x;
        double r = (float) height / width;
        // For example, 1080x2340 gives r≈2.17, so the height becomes 1872; 800x1280 gives r=1.6,
        // so the height becomes 1152.
        if (r > 1.88) {
            layoutParams.height = (int) (height * 0.8);
            layoutParams.width = width;
        } else if (r < 1.67) {
            layoutParams.height = (int) (height * 0.9);
            layoutParams.width = width;
        } else {
            layoutParams.width = width;
            // For example, 1080x1920 (r≈1.78) gives 1080*1632/1080.0 = 1632.
            layoutParams.height = (int) (width * 1632 / 1080.0);
        }
    }


    private void renderAd(Context context) {
        // Each call creates a new overlay, initializes it with the ad data and places its view
        // into the play container.
        if (adData == null || context == null) return;
        createRenderer();
        if (overlay != null) {
            overlay.init(context, adData);
            ViewUtils.removeView(playContainer, overlay.getView());
            ViewUtils.addView(playContainer, overlay.getView());
        }
    }

    @Override
    public void createRenderer() {
        overlay = new BootAdOverlay();
        if (adEventListener != null) {
            overlay.setListener(adEventListener);
        }
    }

    /**
     * Must be called before start, or attach has no view to pass to the overlay.
     */
    public void setAdView(View adView) {
        this.adView = adView;
    }

}
