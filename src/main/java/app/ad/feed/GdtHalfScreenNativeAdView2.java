/*
 * Renders a native ad for a half-screen slot. After the base render, it adds a 16 dp close icon at
 * the container's top end, inset 16 dp from the top and the end, and binds video ads again with a
 * listener that mutes on init. Tapping the icon destroys the ad, clears the container and reports
 * onAdReady. When the listener is a BannerAdProvider2.BannerCallback, the start of video playback
 * is also forwarded to it. destroyAd lets the host release the ad from the latest render.
 */
package app.ad.feed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import app.util.MediaUtils;
import app.ad.halfnative.BannerAdProvider2;
import com.androidquery.AQuery;

public class GdtHalfScreenNativeAdView2 extends BaseNativeAdView {

    private static final String TAG = "GDTHalfScreenNativeViewAd";
    private NativeUnifiedADData nativeAd;
    private AQuery adContainerHelper;
    private ViewGroup containerView;
    private int pendingIndex = 0;

    @Override
    public void render(Object adData, ViewGroup container, AdEventListener listener) {
        // super.render inflates and binds first; the close icon and video listener are layered on
        // afterwards.
        super.render(adData, container, listener);
        // Destroys the ad kept from the previous render before replacing it.
        if (nativeAd != null) {
            nativeAd.destroy();
        };
        if(containerView != null){
            containerView.removeAllViews();
        }

        containerView = container;
        nativeAd = (NativeUnifiedADData) adData;
        // The close icon is built in code and added after the inflated layout, so it draws on top
        // of it.
        ImageView imgClose = new ImageView(container.getContext());
        imgClose.setImageResource(R.drawable.ic_ad_cancel);
        int dp16 = ConvertUtils.dp2px(16f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp16, dp16);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        // Margins run left, top, right, bottom, so the icon sits 16 dp below the top and 16 dp in
        // from the end edge.
        layoutParams.setMargins(0,dp16,dp16,0);
        container.addView(imgClose, layoutParams);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap ends the ad locally and reports onAdReady with an empty AdData, not
                // onCountdownFinish.
                nativeAd.destroy();

                container.removeAllViews();
                listener.onAdReady(new AdData(""));
            }
        });
        if(nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
            nativeAd.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    nativeAd.setVideoMute(true);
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
                    // Only a listener of the banner callback type gets the start event; any other
                    // listener sees just the log line.
                    if(listener instanceof BannerAdProvider2.BannerCallback){
                        ((BannerAdProvider2.BannerCallback)listener).onVideoStart();
                    }
                    MediaUtils.logDebug(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    MediaUtils.logDebug(TAG, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    MediaUtils.logDebug(TAG, "onVideoResume");
                }

                @Override
                public void onVideoCompleted() {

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
        }

    }

    @Override
    public int getLayoutId() {
        // This is the same layout the countdown view uses, so both look up the same ids.
        return R.layout.ad_item_play_screen_gdt_view;
    }

    /**
     * Resolves the id from com.fun.sdk.R, although this file imports com.cydarex.qkvideo.R.
     */
    @Override
    public MediaView getMediaView() {
        if(rootView!=null){
            return rootView.findViewById(com.fun.sdk.R.id.gdt_media_view);
        }
        return null;
    }

    @Override
    public ImageView getPosterView() {
        if(rootView!=null){
            return rootView.findViewById(com.fun.sdk.R.id.img_poster);
        }
        return null;
    }

    @Override
    public NativeAdContainer getAdContainer() {
        if(rootView!=null){
            adContainerHelper = new AQuery(rootView.findViewById(com.fun.sdk.R.id.native_ad_container));
            return rootView.findViewById(com.fun.sdk.R.id.native_ad_container);
        }
        return null;
    }

    /**
     * Needs a rendered ad. nativeAd is null afterwards, so render must run again before the next
     * call.
     */
    public void destroyAd() {
        nativeAd.destroy();
        nativeAd = null;
    }
}
