/*
 * Renders a native ad into a caller's container with a countdown skip badge, and forwards
 * exposure, click, close and countdown-finished events to an AdEventListener. show inflates the
 * layout, binds the ad and, for video ads, its media view, then fetches the cover image on a
 * background thread. It also creates a CountDownTimerSupport that lasts 5 s for image ads or the
 * video duration for video ads. Exposure and video start begin the countdown, video pause and
 * resume follow it, and each tick updates secondsLeft and the badge. Skip and cancel taps clear
 * the container and stop the timer; pause3, resume3 and stop2 let the owner control the timer.
 */
package app.ad.feed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritix.sdk.client.AMAdMediaListener;
import com.priritix.sdk.client.AMAdMediaView;
import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.feedlist.AMNativeAd;
import com.priritix.sdk.client.feedlist.AMNativeInteractionListener;
import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.util.DownloadConfirmHelper;
import app.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

@QAPMInstrumented
public class HalfScreenAdView {

    private AMNativeAd nativeAd;
    private String TAG = "AMHalfScreenNativeViewAd";
    /**
     * Receives every event. It must be set through setListener or show before any ad callback or
     * tap fires.
     */
    private AdEventListener listener;

    /**
     * Replaced on each show call. The callbacks read this field when they fire, not when they are
     * created, so they always act on the newest timer.
     */
    private CountDownTimerSupport countDownTimer;
    /**
     * Whole seconds left as of the last tick; set to the full length in show() until the first
     * tick.
     */
    private int secondsLeft = 0;


    /**
     * Blocking network fetch of the ad image, called from a worker thread in show. Errors are
     * printed and the image is left as it was. The connection is disconnected in finally even when
     * reading fails.
     */
    private void loadImage(ImageView adImage) {
        HttpURLConnection connectionImage = null;
        try {
            URL adImageUrl = new URL(nativeAd.getImageUrl());
            LogUtil.logError("DD", adImageUrl.toString());
            connectionImage = (HttpURLConnection) QAPMInstrumentation.openConnection(adImageUrl.openConnection());
            connectionImage.getDoInput();
            connectionImage.connect();
            InputStream inputStream = connectionImage.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // The bitmap is posted to the main looper because views may only be changed there; if
            // the data can't be decoded, decodeStream returns null and the view is cleared.
            new Handler(Looper.getMainLooper()).post(() -> adImage.setImageBitmap(bmp));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connectionImage != null) connectionImage.disconnect();
        }
    }

    /**
     * Lets the host pause the countdown; does nothing before the first show.
     */
    public void pause3() {
        //暂停广告倒计时
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    public void resume3() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }

    }

    public void setNativeAd(AMNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Takes the callback type and stores it in the AdEventListener field, so that type must be
     * assignable to it.
     */
    public void setListener(AdListenerHolder.AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Precondition: an ad must come from this argument or from an earlier setNativeAd, since
     * this.nativeAd is used right away. A null listener or ad argument keeps the one stored
     * before.
     */
    public void show(AMNativeAd nativeAd, ViewGroup container, AdEventListener listener) {
        if (listener != null) {
            this.listener = listener;
        }

        if (nativeAd != null) this.nativeAd = nativeAd;

        this.nativeAd.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());

        // Inflated without a parent; the view placed in the container is the one that bindAdToView
        // returns.
        @SuppressLint("InflateParams") View adContainer =
                LayoutInflater.from(container.getContext()).inflate(R.layout.layout_am_half_ad_view, null);

        AMAdMediaView adMediaView = adContainer.findViewById(R.id.media_view);
        ImageView adImage = adContainer.findViewById(com.fun.sdk.R.id.ad_image);

        ImageView adCancel = adContainer.findViewById(R.id.image_cancel);
        // Close button: empties the container, stops the countdown and reports onAdReady, the same
        // outcome as an allowed skip tap.
        adCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                container.removeAllViews();
                if (countDownTimer != null) countDownTimer.stop();
                HalfScreenAdView.this.listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });


        TextView title = adContainer.findViewById(com.fun.sdk.R.id.ad_title);
        TextView desc = adContainer.findViewById(com.fun.sdk.R.id.ad_desc);

        title.setText(this.nativeAd.getTitle());
        desc.setText(this.nativeAd.getDesc());

        // Only the image and title are registered as clickable areas for the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adImage);
        clickableViews.add(title);

        // The interaction listener starts the countdown on exposure, so an image ad's 5 s run from
        // when it is first seen.
        View adView =
                this.nativeAd.bindAdToView(container.getContext(),
                        adContainer,
                        null,
                        clickableViews,
                        null,
                        new AMNativeInteractionListener() {
                            @Override
                            public void onAdExposed() {
                                if (countDownTimer != null) countDownTimer.start();
                                HalfScreenAdView.this.listener.onAdShow2(new AdData(""));
                            }

                            @Override
                            public void onAdClicked() {
                                HalfScreenAdView.this.listener.onAdClick2(new AdData(""));
                            }

                            @Override
                            public void onADStatusChanged(int i) {

                            }

                            @Override
                            public void onAdError(AMError amError) {

                            }

                            @Override
                            public void onLoadApkProgress(int i) {

                            }
                        });


        // Video ads show the media view and tie the countdown to playback: video start, pause and
        // resume drive the timer. Image ads show only the image view.
        if (this.nativeAd.isVideoAd()) {
            LogUtil.logError(TAG, "video Ad");
            this.nativeAd.bindMediaAdToView(adMediaView, new AMAdMediaListener() {
                @Override
                public void onVideoLoaded(int i) {
                    LogUtil.logError(TAG, "onVideoLoaded");
                }

                @Override
                public void onVideoStart() {
                    if (countDownTimer != null) countDownTimer.start();

                    LogUtil.logError(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    LogUtil.logError(TAG, "onVideoPause");

                    if (countDownTimer != null) countDownTimer.pause();

                }

                @Override
                public void onVideoStop() {
                    LogUtil.logError(TAG, "onVideoStop");
                }

                @Override
                public void onVideoResume() {
                    LogUtil.logError(TAG, "onVideoResume");

                    if (countDownTimer != null) countDownTimer.resume();

                }

                @Override
                public void onVideoCompleted() {
                    LogUtil.logError(TAG, "onVideoCompleted");
                }

                @Override
                public void onVideoError(AMError amError) {
                    LogUtil.logError(TAG, "onVideoError ");
                }

                @Override
                public void onVideoReady() {
                    LogUtil.logError(TAG, "onVideoReady");
                }

                @Override
                public void onVideoClicked() {
                    LogUtil.logError(TAG, "onVideoClicked");
                }

                @Override
                public void onVideoInit() {
                    LogUtil.logError(TAG, "onVideoInit");
                }

                @Override
                public void onVideoLoading() {
                    LogUtil.logError(TAG, "onVideoLoading");
                }
            });

            adImage.setVisibility(View.GONE);
            adMediaView.setVisibility(View.VISIBLE);
        } else {
            adMediaView.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);
        }

        // Runs for video ads too and fills the hidden image view; the network fetch has to stay
        // off the main thread.
        new Thread(() ->
                loadImage(adImage)
        ).start();

        // Countdown length in ms: 5000 for image ads, otherwise the video duration, which the
        // divisions by 1000 below treat as milliseconds.
        long care = 5000L;
        if (this.nativeAd.isVideoAd()) {
            care = this.nativeAd.getVideoDuration();
        }
        // The badge starts at the whole seconds of care; e.g. 5000 gives 5, and 15500 gives 15
        // once the float result is truncated.
        SplashSkipView skipView = new SplashSkipView(ConvertUtils.dp2px(12),
                (int) (care / 1000.0F), this.nativeAd.isVideoAd());
        View skipContainer = skipView.createView(container.getContext());
        // This add sets the skip view's layout params. The container is cleared at the end of
        // show, and addView(skipContainer) there reuses the params already stored on the view.
        container.addView(skipContainer, skipView.getLayoutParams());
        long finalCare = care;
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Elapsed seconds are the total minus secondsLeft. For a 30000 ms video, a tap
                // with 25 left gives 5 and is ignored; a tap with 20 left gives 10 and closes the
                // ad. Image ads close on any tap.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // video ads cannot be skipped during their first 10 seconds
                if (getNativeAd(HalfScreenAdView.this).isVideoAd() && (int) (finalCare / 1000.0F) -
                        getSecondsLeft(HalfScreenAdView.this) < 10) {
                    // The early return still calls onClickEventExit, so the instrumentation enter
                    // and exit calls stay paired.
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                container.removeAllViews();
                if (countDownTimer != null) countDownTimer.stop();
                HalfScreenAdView.this.listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // The timer from an earlier show is reset before the field is replaced, because later
        // calls only reach the new one.
        if (countDownTimer != null) countDownTimer.reset();
        // Seeds secondsLeft with the full length, so a skip tap before the first tick counts zero
        // seconds as elapsed.
        setSecondsLeft(this, (int) (care / 1000.0F));
        // A 1000 ms interval gives one tick per second.
        countDownTimer = new CountDownTimerSupport(care, 1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates, e.g. 4600 ms left gives 4.
                int sec = (int) (millisUntilFinished / 1000f);
                setSecondsLeft(HalfScreenAdView.this, sec);
                skipView.setSizeMode(sec);
            }

            @Override
            public void onFinish() {
                // Only reports the end; the ad and badge views stay in the container.
                HalfScreenAdView.this.listener.onCountdownFinish(new AdData(""));
            }

            @Override
            public void onCancel() {

            }
        });

        // Casts care to int before dividing, which gives the same whole seconds as the line above
        // for any duration within int range.
        skipView.setSizeMode((int) care / 1000);
        // Clears whatever the container held, including the skip view added above. The ad view
        // then goes in first and the skip view last, so the badge is drawn on top.
        container.removeAllViews();

        container.addView(adView);
        container.addView(skipContainer);

    }

    /**
     * Stops the countdown from outside without clearing views or calling the listener.
     */
    public void stop2() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    /**
     * The static accessors take the instance explicitly; the skip handler reads secondsLeft and
     * nativeAd through them.
     */
    public static int getSecondsLeft(HalfScreenAdView adView) {
        return adView.secondsLeft;
    }


    public static int setSecondsLeft(HalfScreenAdView adView, int left) {
        adView.secondsLeft = left;
        return adView.secondsLeft;
    }
    public static String getTag(HalfScreenAdView halfScreenAdView) {
        return halfScreenAdView.TAG;
    }

    public static CountDownTimerSupport getCountDownTimer(HalfScreenAdView halfScreenAdView) {
        return halfScreenAdView.countDownTimer;
    }


    public static AMNativeAd getNativeAd(HalfScreenAdView halfScreenAdView) {
        return halfScreenAdView.nativeAd;
    }

    public static AdEventListener getListener(HalfScreenAdView halfScreenAdView) {
        return halfScreenAdView.listener;
    }
}
