/*
 * Wraps one loaded JADFeed and its rendered view as a BaseNativeAd the mediation layer can show.
 * Construction reports the feed's price through JdSdkManager.sendReport. getView then puts the
 * view into an AdContainer, which getContainer returns while it is still reachable. Video
 * callbacks from NativeExpressADView are relayed to the FeedVideoListener given to setListener,
 * with this object as the source, and render only logs.
 */
package com.priritix.sdk.jd.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.priritix.sdk.client.core.ad.internal.api.feed.FeedVideoListener;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BaseNativeAd;
import com.priritix.sdk.jd.ad.JdSdkManager;
import com.priritix.sdk.client.core.ad.internal.util.AdLog;
import com.jd.ad.sdk.feed.JADFeed;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.Map;

public class JdFeedAdView extends BaseNativeAd implements NativeExpressMediaListener {

    private static String TAG = "AMHTAG";

    /**
     * The rendered view handed over by the loader; when it is null, getView returns null.
     */
    private View view;
    private FeedVideoListener listener;
    /**
     * The reference is weak, so the wrapper does not keep the container alive. Once the container
     * is collected, getContainer returns null and the next getView builds a fresh one.
     */
    private WeakReference<AdContainer> viewRef;
    private JADFeed feed;

    public JdFeedAdView(JADFeed feed, View view, AdRequest global, AdSlotConfig config, Map<String, Object> t) {
        super(global, config, t);
        this.feed = feed;
        this.view = view;
        // bidData is an inherited field, so it is read only after super has run; a null feed skips
        // the report.
        if (feed != null) {
            JdSdkManager.sendReport(
                    bidData,
                    feed.getExtra().getPrice(),
                    config);
        }
    }

    @Override
    public void setListener(FeedVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public AdContainer getContainer() {
        // Before the first getView, viewRef is null and the base class answers. Afterwards the
        // weak reference decides, even once it has been cleared.
        return viewRef != null ? viewRef.get() : super.getContainer();
    }

    @Override
    public void destroy() {
        if (feed != null) {
            feed.destroy();
            // Cleared so that a second destroy call does not reach the SDK again.
            feed = null;
        }
    }

    @Override
    public View getView() {
        if (view == null) {
            return null;
        }

        AdContainer con = getContainer();
        if (con == null) {
            con = new AdContainer(adRequest.context); // 使用上下文
            // addView throws if the child already has a parent, so the view is first detached from
            // its old one, for example a container that has since been collected.
            ViewParent old = view.getParent();
            if (old != null) {
                ((ViewGroup) old).removeView(view);
            }
            // The ad fills the container's width, while its height follows the rendered view.
            con.addView(view,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            viewRef = new WeakReference<>(con);
        }
        AdLog.logTag(TAG, "get ");
        return con;
    }

    @Override
    public void render() {
        AdLog.logTag(TAG, "render");
    }

    @Override
    public void renderActivity(Activity activity) {
        render();
    }

    /**
     * Each video callback ignores its NativeExpressADView argument and does nothing until a
     * listener is set.
     */
    @Override
    public void onVideoCached(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoCached(this);
    }

    @Override
    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoComplete(this);
    }

    @Override
    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        // The SDK error is carried over as an AdError2 with the same code and message.
        if (listener != null) listener.onVideoError(this, new AdError2(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onVideoInit(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoInit(this);
    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoLoading(this);
    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoPageClose(this);
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoPageOpen(this);
    }

    @Override
    public void onVideoPause(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoPause(this);
    }

    @Override
    public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
        // The long argument is passed on unchanged.
        if (listener != null) listener.onVideoReady(this, l);
    }

    @Override
    public void onVideoStart(NativeExpressADView nativeExpressADView) {
        if (listener != null) listener.onVideoStart(this);
    }
}
