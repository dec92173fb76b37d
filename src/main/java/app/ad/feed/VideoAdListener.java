/*
 * Forwards only the completion of an express video ad to the callback captured by its
 * LoadListener; every other video event is ignored.
 */
package app.ad.feed;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class VideoAdListener implements TTNativeExpressAd.ExpressVideoAdListener {
    public final LoadListener loadListener;

    public VideoAdListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onVideoAdStartPlay() {
    }

    @Override
    public void onVideoAdPaused() {
    }

    @Override
    public void onVideoAdContinuePlay() {
    }

    @Override
    public void onProgressUpdate(long l, long l1) {
    }

    @Override
    public void onVideoLoad() {
    }

    @Override
    public void onVideoError(int code, int errorCode) {
    }

    @Override
    public void onVideoAdComplete() {
        // Uses the callback captured at load time, not the provider's current one.
        loadListener.callback.onVideoAdComplete();
    }

    @Override
    public void onClickRetry() {

    }
}
