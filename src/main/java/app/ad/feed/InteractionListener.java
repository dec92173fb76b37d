/*
 * Receives click, show and render events for one express ad loaded by LoadListener and turns them
 * into calls on the callback captured for that load. On render success it can also place the ad
 * view into the provider's container and report the show itself. It then skips the SDK's next show
 * event, so that show is counted once.
 */
package app.ad.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cydarex.qkvideo.bean.AdData;

import app.util.MediaUtils;

public class InteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final LoadListener loadListener;

    /**
     * One-shot flag that the next onAdShow consumes.
     */
    private boolean showReportedAtAttach;

    public InteractionListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked(View view, int i) {
        MediaUtils.logDebug("TTAdDrawProvider", "onAdClicked");

        loadListener.callback.onAdClick2(new AdData(""));
    }

    @Override
    public void onAdShow(View view, int i) {
        MediaUtils.logDebug("TTAdDrawProvider", "onAdShow");

        if (showReportedAtAttach) {
            showReportedAtAttach = false;
            return;
        }
        loadListener.callback.onAdShow2(new AdData(""));
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
    }

    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        MediaUtils.logDebug("TTAdDrawProvider", "onAdExposure");

        // onAdShow is reported on every render success, whether or not the view is attached
        // afterwards.
        loadListener.callback.onAdShow();

        // render 成功后渲染 view
        if (loadListener.attachOnRender) {
            // Attaches only when loadAd was called with attachOnRender; otherwise the caller uses
            // renderAd. The view goes in at index 0.
            if (DrawAdProvider.getContainer(loadListener.drawAdProvider) != null) {
                DrawAdProvider.getContainer(loadListener.drawAdProvider).removeAllViews();
                DrawAdProvider.getContainer(loadListener.drawAdProvider).addView(loadListener.drawAdProvider.getExpressAd().getExpressAdView(), 0);

                if (loadListener.callback != null) {
                    // This uses the callback captured at load time. The next onAdShow is
                    // not reported again.
                    loadListener.callback.onAdShow2(new AdData(""));
                    showReportedAtAttach = true;
                }
            }
        }
    }

}
