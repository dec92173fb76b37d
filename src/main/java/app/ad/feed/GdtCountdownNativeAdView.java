/*
 * Adds a countdown badge and a timer to the base rendering, and ends the ad when the time runs
 * out. After super.render fills the container, render replaces any earlier ad and timer, adds a
 * SplashSkipView, and creates a CountDownTimerSupport. The timer lasts the video length for video
 * ads and 5000 ms for other ads. Video ads start the timer only when playback starts, and pause
 * and resume it with the video. The timer finishing, or the video completing, reports
 * onCountdownFinish, while an allowed tap on the badge reports onAdReady. release, pause6, resume6
 * and reset act on the timer and ad from the latest render.
 */
package app.ad.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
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
import in.xiandan.countdowntimer.OnCountDownTimerListener;

public class GdtCountdownNativeAdView extends BaseNativeAdView {

    private static final String TAG = "GDTHalfScreenNativeViewAd";
    /**
     * Replaced on each render; the earlier timer is reset before the new one is created.
     */
    private CountDownTimerSupport countDownTimer;
    private AQuery adContainerHelper;
    private NativeUnifiedADData nativeAd;
    private ViewGroup containerView;
    /**
     * Whole seconds left as of the latest tick; set to the full length before the timer starts.
     */
    private int residualTime = 0;

    @Override
    public void render(Object adData, ViewGroup container, AdEventListener listener) {
        // super.render inflates and binds the ad first, so the badge added below sits on top of
        // that layout.
        super.render(adData, container, listener);
        if (nativeAd != null) {
            nativeAd.destroy();
        };
        if(containerView != null){
            containerView.removeAllViews();
        }

        containerView = container;
        nativeAd = (NativeUnifiedADData) adData;
        long interval;
        // Video ads count down for the reported video length in milliseconds, other ads for 5 s.
        if(nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
            interval = nativeAd.getVideoDuration();
        } else {
            interval = 5000;
        }
        int padding = ConvertUtils.dp2px(12f);

        // The length is truncated to whole seconds, so a 15500 ms video shows 15.
        SplashSkipView splashSkipView = new SplashSkipView(padding, (int) (interval / 1000f), nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO);
        View countdownView = splashSkipView.createView(container.getContext());
        container.addView(countdownView, splashSkipView.getLayoutParams());

        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 视频广告剩余时间不足 10 秒时不能关闭
                if (nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // residualTime holds seconds left at the last tick. For a 30 s video at 26 s
                    // left this gives 4 and the click is ignored. Before the first tick
                    // residualTime is the full length.
                    int totalSeconds = (int) (interval / 1000f);
                    int remainSeconds = totalSeconds - residualTime;
                    if (remainSeconds < 10) {
                        return;
                    }
                }
                // An allowed tap destroys the ad, clears the container, stops the timer and
                // reports onAdReady rather than onCountdownFinish.
                nativeAd.destroy();

                container.removeAllViews();
                if(countDownTimer!=null){
                    countDownTimer.stop();
                }
                listener.onAdReady(new AdData(""));
            }
        });

        // Resetting the earlier timer keeps its ticks and finish from reaching a replaced ad.
        if (countDownTimer != null) {
            countDownTimer.reset();;
        }
        // Ticks every 1000 ms across the whole interval.
        countDownTimer = new CountDownTimerSupport(interval,1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncated, so 4999 ms left gives 4.
                int totalSeconds = (int) (millisUntilFinished / 1000f);
                residualTime = totalSeconds;
                splashSkipView.setSizeMode(totalSeconds);
            }

            @Override
            public void onFinish() {
                listener.onCountdownFinish(new AdData(""));
            }

            @Override
            public void onCancel() {

            }
        });
        // The cast applies to interval before the division, so a 30000 ms video shows 30 before
        // the first tick.
        int seconds = (int) interval / 1000;
        residualTime = seconds;
        splashSkipView.setSizeMode(seconds);
        // Video ads wait for onVideoStart to start the timer, so loading time is not counted;
        // other ads start it at once.
        if (nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {

            // super.render has already bound the media view with its own listener; this second
            // binding passes the listener that drives the timer.
            nativeAd.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {
                    MediaUtils.logDebug(TAG, "onVideoReady");

                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    MediaUtils.logDebug(TAG, "onVideoLoaded");
                }

                @Override
                public void onVideoStart() {
                    MediaUtils.logDebug(TAG, "onVideoStart");
                    countDownTimer.start();
                }

                @Override
                public void onVideoPause() {
                    MediaUtils.logDebug(TAG, "onVideoPause");
                    if(countDownTimer!=null){
                        countDownTimer.pause();
                    }
                }

                @Override
                public void onVideoResume() {
                    MediaUtils.logDebug(TAG, "onVideoResume");
                    if(countDownTimer!=null){
                        countDownTimer.resume();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    MediaUtils.logDebug(TAG, "onVideoCompleted");
                    // Ends the ad as soon as the video finishes, even with time left on the timer,
                    // and reports the same onCountdownFinish that the timer would.
                    nativeAd.destroy();

                    container.removeAllViews();
                    if(countDownTimer!=null){
                        countDownTimer.stop();
                    }
                    listener.onCountdownFinish(new AdData(""));
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoError(AdError error) {
                    listener.onAdError2(new AdData(""),"onVideoError:"+error.getErrorCode()+":"+error.getErrorMsg());
                }

                @Override
                public void onVideoStop() {
                    MediaUtils.logDebug(TAG, "onVideoStop");
                }
            });
        } else {
            countDownTimer.start();
        }

    }

    @Override
    public int getLayoutId() {
        return com.cydarex.qkvideo.R.layout.ad_item_play_screen_gdt_view;
    }

    @Override
    public MediaView getMediaView() {
        if(rootView!=null){
            return rootView.findViewById(R.id.gdt_media_view);
        }
        return null;
    }

    @Override
    public ImageView getPosterView() {
        if(rootView!=null){
            return rootView.findViewById(R.id.img_poster);
        }
        return null;
    }

    @Override
    public NativeAdContainer getAdContainer() {
        if(rootView!=null){
            adContainerHelper = new AQuery(rootView.findViewById(R.id.native_ad_container));
            return rootView.findViewById(R.id.native_ad_container);
        }
        return null;
    }

    /**
     * Needs a rendered ad. nativeAd is null afterwards, so render must run again before the next
     * call.
     */
    public void release() {
        if(countDownTimer!=null){
            countDownTimer.reset();
        }
        nativeAd.destroy();
        nativeAd = null;
    }

    /**
     * Pauses only the timer and leaves video playback alone.
     */
    public void pause6() {
        if(countDownTimer!=null){
            countDownTimer.pause();
        }
    }

    /**
     * Does nothing if no timer was ever created. For video ads, playback restarts 1000 ms later
     * through the container's handler, while the timer resumes at once.
     */
    public void resume6() {
        if(countDownTimer!=null){
            if (nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                if(containerView != null){
                    containerView.postDelayed(nativeAd::startVideo,1000);
                }
            }
            countDownTimer.resume();
        }
    }

    public void reset() {
        if(countDownTimer!=null){
            countDownTimer.reset();
        }
    }
}
