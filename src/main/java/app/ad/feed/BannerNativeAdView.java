/*
 * Builds a half-height native ad from the ad SDK inside a container the caller supplies, and
 * forwards its events to an AdEventListener. The ad and the listener come from setAd and
 * setListener, or from the arguments of bindView, which win when they are non-null. bindView
 * inflates the layout, registers the clickable views, chooses between video and image display,
 * starts a background image download and adds a close button. An optional countdown player follows
 * the ad's lifecycle: exposure and video start start it, video pause and resume follow it, and
 * pause2, resume2 and stop drive it from outside.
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
public class BannerNativeAdView {
    private String tag = "AMBannerNativeViewAd";
    private AMNativeAd ad;
    private AdEventListener listener;
    /**
     * Countdown driven by the ad's exposure and video callbacks. Every use checks it for null, so
     * all those calls do nothing while it is unset.
     */
    private CountDownTimerSupport player;
    private int flag = 0;

    public void pause2() {
        if (null != player) {
            player.pause();
        }
    }

    public void resume2() {
        if (null != player) {
            player.resume();
        }
    }

    public void setAd(AMNativeAd ad) {
        this.ad = ad;
    }

    /**
     * The callback is stored in the AdEventListener field, so AdCallback has to be a subtype of
     * it. A non-null listener argument to bindView replaces it.
     */
    public void setListener(AdListenerHolder.AdCallback callback) {
        this.listener = callback;
    }

    /**
     * Downloads the ad's image URL on the calling thread and blocks while it does, so it must not
     * run on the main thread; bindView starts it on a new thread. The decoded bitmap is posted to
     * the main looper because views may only be changed there. A malformed URL or an I/O error is
     * printed and leaves the image unchanged. If the bytes do not decode, decodeStream yields null
     * and the image is cleared.
     */
    private void loadImage(ImageView image) {
        try {
            URL imageurl = new URL(ad.getImageUrl());// 构造url对象
            LogUtil.logError("DD", imageurl.toString());
            HttpURLConnection conn = (HttpURLConnection) QAPMInstrumentation.openConnection(imageurl.openConnection());
            try {
                conn.getDoInput();
                conn.connect();// 与服务器进行连接
                try (InputStream is = conn.getInputStream()) {// 获取数据的流
                    Bitmap bitmap = BitmapFactory.decodeStream(is);// 转换成图片
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> image.setImageBitmap(bitmap));
                }
            } finally {
                // Runs after try-with-resources has closed the stream, and also when connect or
                // reading throws.
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * An ad must be set here or through setAd, and container must be non-null, because both are
     * used without checks. Each call replaces everything in container with a freshly inflated ad.
     */
    public void bindView(AMNativeAd data,ViewGroup container,AdEventListener adEventListener) {
        if (adEventListener != null) {
            listener = adEventListener;
        }
        if (data!=null){
            ad = data;
        }

        ad.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());

        // Inflated with no parent. bindAdToView receives it, and the view it returns is the one
        // added to container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_am_half_ad_view,null);
        AMAdMediaView mv = view.findViewById(R.id.media_view);

        ViewGroup adLayout = view.findViewById(R.id.ll_content);
        ImageView image = view.findViewById(R.id.ad_image);
        TextView tvTitle = view.findViewById(R.id.ad_title);
        TextView tvDesc = view.findViewById(R.id.ad_desc);

        tvTitle.setText(ad.getTitle());
        tvDesc.setText(ad.getDesc());

        // Only the image and the title are registered as clickable with the SDK. The description
        // and the media view are not in the list.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(image);
        clickableViews.add(tvTitle);

        adLayout.setVisibility(View.GONE);
        View ret = ad.bindAdToView(container.getContext(), view, null, clickableViews, null, new AMNativeInteractionListener() {
            @Override
            public void onAdExposed() {
                // For image ads, exposure is what starts the countdown; for video ads onVideoStart
                // may start it as well.
                if (player != null) {
                    player.start();
                }
                listener.onAdShow2(new AdData(""));
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick2(new AdData(""));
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

        //图片/视频绑定
        if (ad.isVideoAd()) {
            LogUtil.logError(tag, "video Ad");
            ad.bindMediaAdToView(mv, new AMAdMediaListener() {
                @Override
                public void onVideoReady() {
                    LogUtil.logError(tag, "onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    LogUtil.logError(tag, "onVideoLoaded");
                }

                @Override
                public void onVideoStart() {
                    if (player != null) {
                        player.start();
                    }

                    LogUtil.logError(tag, "onVideoStart");
                }

                @Override
                public void onVideoLoading() {
                    LogUtil.logError(tag, "onVideoLoading");
                }

                @Override
                public void onVideoResume() {
                    LogUtil.logError(tag, "onVideoResume");
                    if (player != null) {
                        player.resume();
                    }
                }

                @Override
                public void onVideoPause() {
                    LogUtil.logError(tag, "onVideoPause");
                    if (player != null) {
                        player.pause();
                    }
                }

                @Override
                public void onVideoStop() {
                    LogUtil.logError(tag, "onVideoStop");
                }

                @Override
                public void onVideoCompleted() {
                    LogUtil.logError(tag, "onVideoCompleted");
                }

                @Override
                public void onVideoError(AMError error) {
                    LogUtil.logError(tag, "onVideoError ");
                }

                @Override
                public void onVideoClicked() {
                    LogUtil.logError(tag, "onVideoClicked");
                }

                @Override
                public void onVideoInit() {
                    LogUtil.logError(tag, "onVideoInit");
                }
            });
            // Video ads show the media view and hide the static image; the else branch does the
            // reverse.
            image.setVisibility(View.GONE);
            mv.setVisibility(View.VISIBLE);
        } else {
            mv.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }
        // The image is fetched for video ads as well, even though its view is hidden then.
        new Thread(() -> {
            loadImage(image);
        }).start();
        // Clearing first drops any previous ad and close button before the new ad view goes in.
        container.removeAllViews();
        container.addView(ret);

        //自己的关闭按钮
        ImageView imageView = new ImageView(container.getContext());
        imageView.setImageResource(R.drawable.ic_ad_cancel);

        // The icon is 16 dp square in pixels, with 16 dp top and end margins. The gravity puts it
        // at the top end only when container is a FrameLayout.
        int dp16 = ConvertUtils.dp2px(16);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(dp16, dp16);
        layoutParams1.gravity = Gravity.END | Gravity.TOP;
        layoutParams1.setMargins(0, dp16, dp16, 0);
        container.addView(imageView, layoutParams1);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Removes the ad together with this button, then reports onAdReady to the
                // listener.
                container.removeAllViews();
                listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Stops the countdown if one is set; the bound ad view stays in its container.
     */
    public void stop(){
        if(null!=player){
            player.stop();
        }
    }
}
