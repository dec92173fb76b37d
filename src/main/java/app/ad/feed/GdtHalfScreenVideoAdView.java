/*
 * Renders a native ad into the half-screen play layout and coordinates an optional countdown timer
 * with video playback. Every use of the timer is guarded by a null check. render destroys any
 * previous ad, records the container and binds video ads to the MediaView, muted at init. The
 * timer starts when the video reports loaded, follows pause and resume, and starts at once for
 * non-video ads. Unlike the countdown variant, completion neither tears down the ad nor notifies
 * the listener; only errors reach onAdError2. The host's onPause, onResume, onStop and release
 * drive the timer and ad afterwards, and render must precede them.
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

import in.xiandan.countdowntimer.CountDownTimerSupport;

public class GdtHalfScreenVideoAdView extends BaseNativeAdView {
    private static final String logTag = "GDTHalfScreenNativeViewAd";
    private int pendingIndex = 0;
    private NativeUnifiedADData nativeAdData;
    private CountDownTimerSupport timer;
    private AQuery containerHolder;
    private ViewGroup adContainer;

    @Override
    public void render(Object data  , final ViewGroup container, final AdEventListener listener) {
        super.render(data, container, listener);
        // The previous ad and its views are cleared before the new data replaces them.
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // The container is stored so onResume can later post the delayed video restart to it.
        adContainer = container;
        nativeAdData = (NativeUnifiedADData) data;

        // Only video ads get media callbacks; for other ads the else branch starts the timer
        // directly.
        if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            //仅播放视频时生效。监听视频的关键回调
            nativeAdData.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoLoading() {

                }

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
                    // Pausing the video also pauses the countdown, so paused time is not counted.
                    if (timer != null) {
                        timer.pause();
                    }
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoResume() {
                    MediaUtils.logDebug(logTag, "onVideoResume");
                    if (timer != null) {
                        timer.resume();
                    }
                }

                // Completion is a no-op here: the ad stays bound and the listener is not told.
                @Override
                public void onVideoCompleted() {

                }

                @Override
                public void onVideoError(AdError error) {
                    listener.onAdError2(new AdData(""), "onVideoError:" + error.getErrorCode() + ":" + error.getErrorMsg());
                }

                @Override
                public void onVideoStop() {
                    MediaUtils.logDebug(logTag, "onVideoStop");
                }

                @Override
                public void onVideoLoaded(int i) {
                    MediaUtils.logDebug(logTag, "onVideoLoaded");
                    // The countdown starts when the video reports loaded, earlier than the
                    // countdown variant, which waits for onVideoStart.
                    if (timer != null) {
                        timer.start();
                    }
                }

                @Override
                public void onVideoInit() {
                    GdtHalfScreenVideoAdView.this.nativeAdData.setVideoMute(true);
                }
            });
        } else {
            // Non-video ads have no playback events, so the countdown starts right away.
            if (timer != null) {
                timer.start();
            }
        }
    }

    @Override
    public ImageView getPosterView() {
        return rootView == null ? null : rootView.findViewById(R.id.img_poster);
    }

    @Override
    public MediaView getMediaView() {
        return rootView == null ? null : rootView.findViewById(R.id.gdt_media_view);
    }

    @Override
    public NativeAdContainer getAdContainer() {
        if (rootView != null) {
            containerHolder = new AQuery(rootView.findViewById(R.id.native_ad_container));
            return rootView.findViewById(R.id.native_ad_container);
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.cydarex.qkvideo.R.layout.ad_item_play_screen_gdt_view;
    }

    /**
     * Call once after render; nativeAdData is dereferenced without a check and then set to null.
     */
    public void release() {
        if (timer != null) {
            timer.reset();
        }
        nativeAdData.destroy();
        nativeAdData = null;
    }

    public void onPause() {
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * Call between render and release, because nativeAdData is read without a null check. Video
     * playback restarts 1000 ms later through the container, and the countdown resumes
     * immediately.
     */
    public void onResume() {
        if (timer != null) {
            if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                if (adContainer != null) {
                    adContainer.postDelayed(nativeAdData::startVideo, 1000);
                }
            }
            timer.resume();
        }
    }

    /**
     * Only the timer is reset; the ad and views are kept.
     */
    public void onStop() {
        if (timer != null) {
            timer.reset();
        }
    }
}
