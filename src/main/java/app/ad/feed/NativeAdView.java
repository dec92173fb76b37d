/*
 * Renders a native ad into a caller's container without a skip badge, and forwards exposure, click
 * and close events to an AdEventListener. show inflates the same ad layout and hides its top bar.
 * It then binds the ad and, for video ads, the media view, and starts a background thread that
 * downloads the cover image and posts it to the main thread. The static accessors expose the tag,
 * timer field and listener to other code.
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

@QAPMInstrumented
public class NativeAdView {
        private AMNativeAd nativeAd;
        private String TAG = "AMHalfScreenNativeViewAd";
        /**
         * Must be set before show's callbacks fire; a null listener argument to show keeps this
         * one.
         */
        private AdEventListener listener;
        private int counter = 0;
        private CountDownTimerSupport countDownTimer;

        /**
         * Blocking download of the ad image, run from a worker thread. try-with-resources closes
         * the stream, and the inner finally disconnects even if connect or decoding throws. A
         * malformed URL or I/O error is printed, and the view keeps its old content.
         */
        private void loadImage(ImageView adImage) {
            try {
                URL adImageUrl = new URL(nativeAd.getImageUrl());
                LogUtil.logError("DD", adImageUrl.toString());
                HttpURLConnection connectionImage = (HttpURLConnection) QAPMInstrumentation.openConnection(adImageUrl.openConnection());
                try {
                    connectionImage.getDoInput();
                    connectionImage.connect();
                    try (InputStream inputStream = connectionImage.getInputStream()) {
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);

                        // Posted to the main looper because views are changed only there; a null
                        // bitmap from undecodable data clears the view.
                        new Handler(Looper.getMainLooper()).post(() -> adImage.setImageBitmap(bmp));
                    }
                } finally {
                    connectionImage.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        public void setNativeAd(AMNativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        /**
         * Accepts the callback type and stores it in the AdEventListener field, so that type must
         * be assignable to it.
         */
        public void setListener(AdListenerHolder.AdCallback listener) {
            this.listener = listener;
        }

        /**
         * Precondition: an ad comes from this argument or from setNativeAd, because this.nativeAd
         * is used at once. Null arguments keep what was stored earlier.
         */
        public void show(AMNativeAd nativeAd, ViewGroup container, AdEventListener listener) {
            if (listener != null) {
                this.listener = listener;
            }

            if (nativeAd != null) this.nativeAd = nativeAd;

            this.nativeAd.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());

            // Inflated without a parent; only the view that bindAdToView returns goes into the
            // container.
            @SuppressLint("InflateParams") View adContainer =
                    LayoutInflater.from(container.getContext()).inflate(R.layout.layout_am_half_ad_view, null);

            AMAdMediaView adMediaView = adContainer.findViewById(R.id.media_view);
            ViewGroup topBarLayout = adContainer.findViewById(com.cyvenor.ssp.R.id.ll_content);
            ImageView adImage = adContainer.findViewById(com.fun.sdk.R.id.ad_image);

            ImageView adCancel = adContainer.findViewById(R.id.image_cancel);
            // Close only reports onAdReady. Unlike HalfScreenAdView, it neither clears the
            // container nor stops a timer.
            adCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    NativeAdView.this.listener.onAdReady(new AdData(""));
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            TextView title = adContainer.findViewById(com.fun.sdk.R.id.ad_title);
            TextView desc = adContainer.findViewById(com.fun.sdk.R.id.ad_desc);

            title.setText(this.nativeAd.getTitle());
            desc.setText(this.nativeAd.getDesc());

            // The image and title are the only registered click areas.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adImage);
            clickableViews.add(title);

            // The layout's top bar is hidden here, and the rest of the layout is used as is.
            topBarLayout.setVisibility(View.GONE);

            // bindAdToView returns the view added to the container; its exposure and click
            // callbacks are passed on as onAdShow2 and onAdClick2.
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
                                    NativeAdView.this.listener.onAdShow2(new AdData(""));
                                }

                                @Override
                                public void onAdClicked() {
                                    NativeAdView.this.listener.onAdClick2(new AdData(""));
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


            // Video ads swap the image view for the media view and log playback events; image ads
            // keep the image view visible.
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

            // The image is fetched for video ads as well, and the network call runs off the main
            // thread.
            new Thread(() ->
                    loadImage(adImage)
            ).start();

            // Replaces any earlier content, so repeated show calls don't stack ad views.
            container.removeAllViews();
            container.addView(adView);
        }

    /**
     * The static accessors take the instance explicitly rather than reading this.
     */
    public static String getTag(NativeAdView halfScreenAdView) {
        return halfScreenAdView.TAG;
    }

    public static CountDownTimerSupport getCountDownTimer(NativeAdView halfScreenAdView) {
        return halfScreenAdView.countDownTimer;
    }

    public static AdEventListener getListener(NativeAdView halfScreenAdView) {
        return halfScreenAdView.listener;
    }
}
