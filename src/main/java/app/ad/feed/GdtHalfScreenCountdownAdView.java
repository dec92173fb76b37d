/*
 * Renders a native ad into the half-screen play layout and pairs it with a countdown timer whose
 * total length comes from AppConfig.adCountDownMillis. render tears down any earlier ad and views,
 * then builds a fresh timer that ticks once per second. For video ads the media listener starts,
 * pauses and resumes that timer as playback moves; other ads start it at once. The listener gets
 * onCountdownFinish when the countdown expires or the video completes, and onAdError2 on video
 * errors. The host forwards onPause, onResume, onStop and release from its own lifecycle, and
 * render must come first because release dereferences nativeAdData.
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

import app.AppConfig;
import app.util.MediaUtils;
import com.androidquery.AQuery;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

public class GdtHalfScreenCountdownAdView extends BaseNativeAdView {
    private static final String logTag = "GDTHalfScreenNativeViewAd";
    /**
     * Whole seconds left, refreshed on each tick by truncating the timer's milliseconds.
     */
    private int remainingSeconds = 0;
    private NativeUnifiedADData nativeAdData;
    private CountDownTimerSupport timer;
    private AQuery containerHolder;
    private ViewGroup adContainer;

    @Override
    public void render(Object data  , final ViewGroup container, final AdEventListener listener) {
        super.render(data, container, listener);
        // The previous ad is destroyed and its container emptied before the new one is adopted, so
        // re-rendering the same view does not leave two ads bound.
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        adContainer = container;
        nativeAdData = (NativeUnifiedADData) data;

        long countdownMillis = AppConfig.adCountDownMillis;
        // The old timer is reset before the field is overwritten, because after that nothing else
        // refers to it.
        if (timer != null) {
            timer.reset();
        }
        // Ticks every 1000 ms across the configured total.
        timer = new CountDownTimerSupport(countdownMillis, 1000);
        timer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override public void onTick(long millisUntilFinished) {
                // Dividing by 1000F and then casting truncates, so 2999 ms gives 2 and 999 ms
                // gives 0.
                remainingSeconds = (int) (millisUntilFinished / 1000F);
            }

            @Override public void onFinish() {
                // Timer expiry and video completion report through the same onCountdownFinish
                // call, each with an AdData built from an empty string.
                listener.onCountdownFinish(new AdData(""));
                MediaUtils.logDebug(logTag, "onFinish");
            }

            @Override public void onCancel() {

            }
        });

        // Only video ads get a media listener, so their countdown follows playback rather than
        // wall time; other pattern types start the timer directly in the else branch.
        if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            //仅播放视频时生效。监听视频的关键回调
            nativeAdData.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {
                    nativeAdData.setVideoMute(true);
                    MediaUtils.logDebug(logTag, "onVideoReady");
                }

                @Override
                public void onVideoStart() {
                    MediaUtils.logDebug(logTag, "onVideoStart");
                    // The countdown begins only once playback really starts, so time spent loading
                    // is not counted.
                    if (timer != null) {
                        timer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    MediaUtils.logDebug(logTag, "onVideoPause");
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

                @Override
                public void onVideoCompleted() {
                    MediaUtils.logDebug(logTag, "onVideoCompleted");
                    // Completion destroys the ad, clears the container and stops the timer before
                    // the listener hears onCountdownFinish.
                    nativeAdData.destroy();
                    container.removeAllViews();
                    if (timer != null) {
                        timer.stop();
                    }
                    listener.onCountdownFinish(new AdData(""));
                }

                @Override
                public void onVideoError(AdError error) {
                    // The message carries the SDK's code and text in the form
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
                    nativeAdData.setVideoMute(true);
                }
            });
        } else {
            timer.start();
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
            // Each call wraps the container in a new AQuery and then returns that same
            // native_ad_container view.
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
     * Call this after render and at most once, since nativeAdData is used without a null check and
     * then cleared.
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
     * With no timer this does nothing. For video ads it restarts playback after 1000 ms by posting
     * to the stored container, and it resumes the countdown at once.
     */
    public void onResume() {
        if (timer != null) {
            if (nativeAdData != null && nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                if (adContainer != null) {
                    adContainer.postDelayed(nativeAdData::startVideo, 1000);
                }
            }
            timer.resume();
        }
    }

    /**
     * Only the timer is reset; the ad data and views stay in place.
     */
    public void onStop() {
        if (timer != null) {
            timer.reset();
        }
    }
}
