/*
 * Shows a native ad from the ad SDK in a container the caller supplies, sized to the screen width
 * minus 32 dp, and forwards exposure, click and dismiss events to an AdEventListener. As in the
 * banner variant, setAd and setListener give defaults, and the non-null arguments of bindView
 * replace them. bindView inflates the layout, wires the cancel button and registers the clickable
 * views with the SDK. It then attaches video playback for video ads and starts a background
 * download of the ad image before swapping the bound view into the container.
 */
package app.ad.feed;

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
import com.blankj.utilcode.util.ScreenUtils;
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

@QAPMInstrumented
public class DetailsNativeAdView {
    private String tag = "AMDetailsNativeViewAd";
    private AMNativeAd ad;
    private AdEventListener listener;

    /**
     * Fetches the ad's image URL and blocks while it does; bindView runs it off the main thread.
     * The bitmap is handed to the main looper to be set. A malformed URL or an I/O error only
     * prints a stack trace.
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
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void setAd(AMNativeAd ad) {
        this.ad = ad;
    }

    /**
     * Stored in the AdEventListener field. The argument to bindView overrides it when non-null.
     */
    public void setListener(AdListenerHolder.AdCallback callback) {
        this.listener = callback;
    }

    /**
     * Needs an ad from here or from setAd, and a non-null container, because container.getContext
     * and the ad's getters are called without checks.
     */
    public void bindView(AMNativeAd data, ViewGroup container, AdEventListener adEventListener) {
        if (adEventListener != null) {
            listener = adEventListener;
        }
        if (data != null) {
            ad = data;
        }

        if(null!=container){
            final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The width becomes the screen width less 16 dp on each side. For example, a 1080 px
            // screen at 3 px per dp gives 1080 - 96 = 984 px. The container's existing layout
            // params are reused, so only the width changes.
            layoutParams.width = ScreenUtils.getScreenWidth()-ConvertUtils.dp2px(32);
            container.setLayoutParams(layoutParams);
        }

        ad.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_am_ad_view, null);
        AMAdMediaView mv = view.findViewById(R.id.media_view);
        ViewGroup adLayout = view.findViewById(R.id.adView);
        ImageView image = view.findViewById(R.id.ad_image);
        ImageView cancel = view.findViewById(R.id.image_cancel);
        // The cancel button only reports onAdReady. Unlike the banner close button it leaves the
        // ad in the container, so removing it is up to the listener.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                QAPMActionInstrumentation.onClickEventEnter(view1, this);
                listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        TextView tvTitle = view.findViewById(R.id.ad_title);
        TextView tvDesc = view.findViewById(R.id.ad_desc);
        tvTitle.setText(ad.getTitle());
        tvDesc.setText(ad.getDesc());

        // The whole content layout, the image and the title are registered with the SDK as click
        // targets.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adLayout);
        clickableViews.add(image);
        clickableViews.add(tvTitle);

        View ret = ad.bindAdToView(container.getContext(), view, null, clickableViews, null, new AMNativeInteractionListener() {
            @Override
            public void onAdExposed() {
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
        // The image starts hidden and is shown only for non-video ads. The media view keeps the
        // visibility the layout gives it.
        image.setVisibility(View.GONE);
        if (ad.isVideoAd()) {
            LogUtil.logError(tag, "video Ad");
            // Every video callback here only logs; no playback state is kept.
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
                    LogUtil.logError(tag, "onVideoStart");
                }

                @Override
                public void onVideoLoading() {
                    LogUtil.logError(tag, "onVideoLoading");
                }

                @Override
                public void onVideoResume() {
                    LogUtil.logError(tag, "onVideoResume");
                }

                @Override
                public void onVideoPause() {
                    LogUtil.logError(tag, "onVideoPause");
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
        } else {
            image.setVisibility(View.VISIBLE);
        }
        // The image is downloaded for video ads too, even though it stays hidden then.
        new Thread(() -> {
            loadImage(image);
        }).start();
        // Replaces any earlier content of the container with the view the SDK bound.
        container.removeAllViews();
        container.addView(ret);
    }
}
