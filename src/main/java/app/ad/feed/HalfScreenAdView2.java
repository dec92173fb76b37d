/*
 * Shows a single native ad from the ad SDK inside a caller-supplied container and runs a countdown
 * for it. `bindAd` inflates the ad layout, fills in the title and description, and hands the view
 * to the SDK for click and exposure tracking. It then chooses between video playback and a still
 * image, downloads the image on a background thread, and overlays a close button. Last, it
 * replaces the shared `countDownTimer`. The SDK callbacks, `pause4`, `resume4` and `stop` all act
 * on whatever timer that field holds when they run. Exposure, click, close and countdown-end
 * events are reported through the stored `AdEventListener`.
 */
package app.ad.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

import app.AppConfig;
import app.util.DownloadConfirmHelper;
import app.util.LogUtil;
import app.util.MediaUtils;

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
public class HalfScreenAdView2 {

    /**
     * Set only at the end of `bindAd`, so it stays null until the first bind completes, and every
     * use of it checks for null.
     */
    private CountDownTimerSupport countDownTimer;
    private AdEventListener listener;
    private String logTag = "AMPlayerConner";
    private AMNativeAd nativeAd;
    /**
     * Whole seconds left, updated on each tick by truncating the remaining milliseconds.
     */
    private int remainingSeconds = 0;

    public HalfScreenAdView2() {
    }

    /**
     * Runs on a worker thread because it does blocking network I/O. The bitmap is handed to the
     * main looper, since views may only be changed on the UI thread. The connection is closed in
     * `finally`, even if decoding fails. On a malformed URL or an I/O error, the trace is printed
     * and the image view is left as it was. If the stream cannot be decoded, `decodeStream`
     * returns null and the view's bitmap is cleared.
     */
    private void loadImage(ImageView imageView) {
        try {
            URL imageUrl = new URL(nativeAd.getImageUrl());
            LogUtil.logError("DD", imageUrl.toString());
            HttpURLConnection conn = (HttpURLConnection) QAPMInstrumentation.openConnection(imageUrl.openConnection());
            try {
                conn.getDoInput();
                conn.connect();
                final Bitmap bitmap;
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
            } finally {
                conn.disconnect();
            }
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Does nothing until a timer exists; `resume4` follows the same rule.
     */
    public void pause4() {
        CountDownTimerSupport adCountDownTimer = this.countDownTimer;
        if (adCountDownTimer != null) {
            adCountDownTimer.pause();
        }
    }

    public void resume4() {
        CountDownTimerSupport adCountDownTimer = this.countDownTimer;
        if (adCountDownTimer != null) {
            adCountDownTimer.resume();
        }
    }

    public void setNativeAd(AMNativeAd ad) {
        this.nativeAd = ad;
    }

    /**
     * An AdCallback is stored in an AdEventListener field, so AdCallback must be assignable to
     * it.
     */
    public void setListener(AdListenerHolder.AdCallback listener) {
        this.listener = listener;
    }

    /**
     * A null `listener` or `ad` keeps the previously stored one. If both `ad` and the stored ad
     * are null, the `setDownloadConfirmListener` call throws a `NullPointerException`. The
     * listener must also be non-null before any callback below fires.
     */
    public void bindAd(AMNativeAd ad, final ViewGroup container, AdEventListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (ad != null) {
            this.nativeAd = ad;
        }
        this.nativeAd.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());
        // Inflating with a null root means the layout's root `layout_*` attributes are not
        // applied.
        final View adView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_am_half_ad_view, null);
        AMAdMediaView mediaView = (AMAdMediaView) adView.findViewById(R.id.media_view);
        ViewGroup llContent = (ViewGroup) adView.findViewById(com.cyvenor.ssp.R.id.ll_content);
        ImageView imageView = (ImageView) adView.findViewById(com.fun.sdk.R.id.ad_image);
        TextView tvTitle = (TextView) adView.findViewById(com.fun.sdk.R.id.ad_title);
        TextView tvDesc = (TextView) adView.findViewById(com.fun.sdk.R.id.ad_desc);
        tvTitle.setText(this.nativeAd.getTitle());
        tvDesc.setText(this.nativeAd.getDesc());
        // Only the image and the title are registered as clickable; the description is not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(imageView);
        clickableViews.add(tvTitle);
        llContent.setVisibility(View.GONE);
        // The view returned by the SDK, not the inflated `adView`, is the one added to the
        // container.
        View boundAdView = this.nativeAd.bindAdToView(container.getContext(), adView, null, clickableViews, null, new AMNativeInteractionListener() {
            public void onAdExposed() {
                if (HalfScreenAdView2.this.countDownTimer != null) {
                    HalfScreenAdView2.this.countDownTimer.start();
                }
                HalfScreenAdView2.this.listener.onAdShow2(new AdData(""));
            }

            public void onAdClicked() {
                HalfScreenAdView2.this.listener.onAdClick2(new AdData(""));
            }

            public void onADStatusChanged(int status) {
            }

            public void onAdError(AMError error) {
            }

            public void onLoadApkProgress(int percentage) {
            }
        });
        // For video ads, the countdown follows playback: it starts, pauses and resumes with the
        // video. Image ads start the current timer directly.
        if (this.nativeAd.isVideoAd()) {
            LogUtil.logError(this.logTag, "video Ad");
            this.nativeAd.bindMediaAdToView(mediaView, new AMAdMediaListener() {
                public void onVideoInit() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoInit");
                }

                public void onVideoLoading() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoLoading");
                }

                public void onVideoReady() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoReady");
                }

                public void onVideoLoaded(int videoDuration) {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoLoaded");
                }

                public void onVideoStart() {
                    if (HalfScreenAdView2.this.countDownTimer != null) {
                        HalfScreenAdView2.this.countDownTimer.start();
                    }
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoStart");
                }

                public void onVideoPause() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoPause");
                    if (HalfScreenAdView2.this.countDownTimer != null) {
                        HalfScreenAdView2.this.countDownTimer.pause();
                    }
                }

                public void onVideoResume() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoResume");
                    if (HalfScreenAdView2.this.countDownTimer != null) {
                        HalfScreenAdView2.this.countDownTimer.resume();
                    }
                }

                public void onVideoCompleted() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoCompleted");
                }

                public void onVideoStop() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoStop");
                }

                public void onVideoClicked() {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoClicked");
                }

                public void onVideoError(AMError error) {
                    LogUtil.logError(HalfScreenAdView2.this.logTag, "onVideoError ");
                }
            });
            imageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            mediaView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (this.countDownTimer != null) {
                this.countDownTimer.start();
            }
        }
        // The image is fetched for video ads too, even though its view is hidden.
        new Thread(() -> loadImage(imageView)).start();
        // Clearing the container first removes any earlier ad and its close button before the new
        // ones are added.
        container.removeAllViews();
        container.addView(boundAdView);
        final ImageView close = new ImageView(container.getContext());
        close.setImageResource(R.drawable.ic_ad_cancel);
        // The close button is a 16 dp square placed in the top-end corner with no margin.
        int dp2px = ConvertUtils.dp2px(16.0f);
        FrameLayout.LayoutParams plam = new FrameLayout.LayoutParams(dp2px, dp2px);
        plam.gravity = Gravity.TOP | Gravity.END;
        plam.setMargins(0, 0, 0, 0);
        container.addView(close, plam);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Closing removes everything from the container and reports `onAdReady`, not a
                // close event. The timer is not stopped here.
                container.removeAllViews();
                HalfScreenAdView2.this.listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // The duration comes from `AppConfig.adCountdownMillis`, ticking once per 1000 ms. The
        // timer is built after all the callbacks above have been registered. Any callback that
        // fires later uses this new timer.
        long countdownInMillis = AppConfig.adCountdownMillis;
        if (countDownTimer != null) {
            // The previous bind's timer is reset before the field is overwritten.
            countDownTimer.reset();
        }
        countDownTimer = new CountDownTimerSupport(countdownInMillis, 1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 4999 ms becomes 4.999f, which is cast down to 4.
                remainingSeconds = (int) (millisUntilFinished / 1000.0F);
            }

            @Override
            public void onFinish() {
                // Tells the listener the countdown ran out; this is separate from the close
                // button's `onAdReady`.
                listener.onCountdownFinish(new AdData(""));
                MediaUtils.logDebug(logTag, "onFinish");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Stops the current timer, if any. It does not clear the container or the field, so `pause4`
     * and `resume4` still reach this timer afterwards.
     */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }
}
