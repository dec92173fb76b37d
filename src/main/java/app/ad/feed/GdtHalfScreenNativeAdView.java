/*
 * Renders a native ad into the same half-screen play layout as the countdown variant, but without
 * a timer. render destroys any previous ad, keeps the new NativeUnifiedADData, and binds video ads
 * to the layout's MediaView, muting them at init. When the video completes it destroys the ad,
 * clears the container and reports onCountdownFinish, so the listener hears the same event that
 * the timed variant sends. Video errors go to onAdError2. Non-video ads get no media callbacks
 * here, so only the base render applies to them.
 */
package app.ad.feed;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fun.sdk.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.bean.AdData;

import app.util.MediaUtils;
import com.androidquery.AQuery;

public class GdtHalfScreenNativeAdView extends BaseNativeAdView {
    private static final String logTag = "GDTHalfScreenNativeViewAd";
    private int pendingIndex = 0;
    private NativeUnifiedADData nativeAdData;
    private AQuery containerHolder;
    private ViewGroup adContainer;

    @Override
    public void render(Object data  , final ViewGroup container, final AdEventListener listener) {
        super.render(data, container, listener);
        // Any earlier ad is destroyed before the field is reassigned, so the old object is not
        // left bound after a re-render.
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        nativeAdData = (NativeUnifiedADData) data;

        // The media listener is attached only for the video pattern; other pattern types produce
        // no completion or error callbacks from this view.
        if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            //仅播放视频时生效。监听视频的关键回调
            nativeAdData.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoLoading() {}
                @Override
                public void onVideoReady() {
                    MediaUtils.logDebug(logTag, "onVideoReady");
                }
                @Override
                public void onVideoStart() {
                    MediaUtils.logDebug(logTag, "onVideoStart");
                }
                @Override
                public void onVideoPause() {
                    MediaUtils.logDebug(logTag, "onVideoPause");
                }
                @Override
                public void onVideoClicked() {}
                @Override
                public void onVideoResume() {
                    MediaUtils.logDebug(logTag, "onVideoResume");
                }
                @Override
                public void onVideoCompleted() {
                    MediaUtils.logDebug(logTag, "onVideoCompleted");
                    // Teardown happens before reporting: the ad is destroyed and the container
                    // passed to render is emptied, and then the listener is told the slot has
                    // finished.
                    nativeAdData.destroy();
                    container.removeAllViews();
                    listener.onCountdownFinish(new AdData(""));
                }
                @Override
                public void onVideoError(AdError error) {
                    // The SDK's code and message are folded into a single string,
                    // onVideoError:<code>:<msg>.
                    listener.onAdError2(new AdData(""), "onVideoError:" + error.getErrorCode() + ":" + error.getErrorMsg());
                }
                @Override
                public void onVideoStop() {
                    MediaUtils.logDebug(logTag, "onVideoStop");
                }

                @Override
                public void onVideoLoaded(int i) {
                    MediaUtils.logDebug(logTag, "onVideoLoaded");
                }

                @Override
                public void onVideoInit() {
                    // Muting goes through the outer instance's field, which holds the same ad
                    // object that was just bound.
                    GdtHalfScreenNativeAdView.this.nativeAdData.setVideoMute(true);
                }
            });
        }
    }

    @Override
    public ImageView getPosterView() {
        // Both lookups return null until rootView exists.
        return rootView == null ? null : rootView.findViewById(R.id.img_poster);
    }

    @Override
    public MediaView getMediaView() {
        return rootView == null ? null : rootView.findViewById(R.id.gdt_media_view);
    }

    @Override
    public NativeAdContainer getAdContainer() {
        if (rootView != null) {
            // A new AQuery wrapper is made on each call, and the raw native_ad_container view is
            // returned.
            containerHolder = new AQuery(rootView.findViewById(R.id.native_ad_container));
            return rootView.findViewById(R.id.native_ad_container);
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        // The layout is shared with the other half-screen views, which is why the same view ids
        // are looked up in each of them.
        return com.cydarex.qkvideo.R.layout.ad_item_play_screen_gdt_view;
    }
}
