/*
 * Loads one full-screen draw-feed express ad through the ad SDK and places its view into a
 * container. loadAd destroys any previous ad, records the container and the callback, and hands a
 * LoadListener to the SDK. That listener stores the loaded ad back here through the static
 * setExpressAd, attaches the video and interaction listeners, and renders the ad. The view is then
 * attached on render success when attachOnRender is set, or otherwise by a later renderAd call;
 * release destroys the ad and empties the container.
 */
package app.ad.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cydarex.qkvideo.bean.AdData;

import app.util.DensityUtils;
import app.util.MediaUtils;

public class DrawAdProvider {
    private static final String TAG = "TTAdDrawProvider";

    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    private ViewGroup container;
    public ExpressAdCallback callback;
    private Activity activity;

    public DrawAdProvider(Activity activity) {
        adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
        this.activity = activity;
    }

    /**
     * Static accessors let LoadListener and InteractionListener reach the private fields.
     * setExpressAd returns the ad it was given.
     */
    public static TTNativeExpressAd setExpressAd(DrawAdProvider provider, TTNativeExpressAd expressAd) {
        provider.expressAd = expressAd;
        return expressAd;
    }

    public static ViewGroup getContainer(DrawAdProvider provider) {
        return provider.container;
    }

    /**
     * Does nothing when no ad is held, and in that case the container keeps its views.
     */
    public void release() {
        if (expressAd != null) {
            expressAd.destroy();
            if (container != null) {
                container.removeAllViews();
            }
            expressAd = null;
        }
    }

    public TTNativeExpressAd getExpressAd() {
        return expressAd;
    }

    public void loadAd(String codeId, ViewGroup container, boolean attachOnRender, ExpressAdCallback callback) {
        float expressViewWidth = DensityUtils.getScreenWidthDp(activity); //单位：dp

        // The slot height is the screen height converted by getDpHeight, minus the navigation bar
        // height converted the same way, minus 150. For example, 800 and 48 give a requested
        // height of 602.
        float expressViewHeight = DensityUtils.getDpHeight(activity,DensityUtils.getScreenHeight(activity))
                - DensityUtils.getDpHeight(activity,MediaUtils.getNavigationBarHeight(activity))
                - 150;

        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
            this.callback = null;
        }

        if (container != null) {
            container.removeAllViews();
        }

        this.container = container;
        this.callback = callback;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // callback must be non-null here, because onAdClose2 is sent on it before the new request
        // goes out.
        this.callback.onAdClose2(new AdData(""));
        // The listener keeps the callback and the attachOnRender value of this call, so a later
        // loadAd does not change where an earlier request reports.
        adNative.loadExpressDrawFeedAd(adSlot, new LoadListener(this, callback, attachOnRender));
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Needs both a container and a loaded ad. The express view is first detached from any old
     * parent, because a view can have only one parent. It is then added at index 0, beneath the
     * other children, with a top margin taken from getTopInset.
     */
    public void renderAd() {
        if (container != null && expressAd != null) {
            container.removeAllViews();
            MediaUtils.removeFromParent(expressAd.getExpressAdView());
            if (expressAd.getExpressAdView() != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(container.getLayoutParams());
                marginLayoutParams.topMargin = (int) DensityUtils.getTopInset(container.getContext());
                expressAd.getExpressAdView().setLayoutParams(marginLayoutParams);
            }
            container.addView(expressAd.getExpressAdView(), 0);
        }
    }

    /**
     * onVideoAdComplete is called from VideoAdListener, and onAdShow from InteractionListener on
     * render success.
     */
    public interface ExpressAdCallback extends AdEventListener {
        void onVideoAdComplete();

        void onAdShow();
    }

}
