/*
 * Shows a native ad as a details-page card. It widens the container to the screen width minus 32
 * dp. For video ads it also shrinks the media view to 144 by 81 dp and moves the title and
 * description right to clear it. render keeps the last non-null ad object and listener, so a later
 * call with nulls, or a call after setNativeAdObject or setAdListener, redraws from the stored
 * values. A close image found in the container destroys the ad and reports onAdReady with null.
 * Video callbacks are only logged, except errors, which go to the listener.
 */
package app.ad.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import app.util.DensityUtils;
import app.util.MediaUtils;
import com.androidquery.AQuery;

public class GdtDetailsNativeAdView extends BaseNativeAdView {
    private static final String TAG = "GDTDetailsNativeViewAd";

    private NativeUnifiedADData nativeAd;
    private Object nativeAdObject;
    private AdEventListener adListener;
    private AQuery adContainerHelper;
    private ViewGroup containerView;
    private int pendingIndex = 0;

    @Override
    public void render(Object adData, ViewGroup container, AdEventListener listener) {
        // Null arguments keep the stored values, so render(null, container, null) redraws the last
        // ad with the last listener.
        if (listener != null) {
            adListener = listener;
        }
        if (adData != null) {
            nativeAdObject = adData;
        }
        // super.render gets the stored values, not the raw arguments, so it ignores the call only
        // when no ad has ever been stored.
        super.render(nativeAdObject, container, adListener);
        if(container != null){
            // Uses the container's existing layout params. Width is screen width less 32 dp, so
            // 1080 px at density 3 gives 1080 - 96 = 984 px.
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32);
            container.setLayoutParams(layoutParams);
        }
        // When the same object is rendered again, the ad is kept alive; only a different previous
        // ad is destroyed.
        if (nativeAd != null && nativeAd != nativeAdObject) {
            nativeAd.destroy();
        };
        if(containerView != null){
            containerView.removeAllViews();
        }

        containerView = container;

        // The close image comes from the inflated layout inside the container rather than being
        // created here.
        View imgClose = container.findViewById(R.id.image_cancel);
        if (imgClose != null) {
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.destroy();
                    adListener.onAdReady(null);
                }
            });
        }
        nativeAd = (NativeUnifiedADData) nativeAdObject;
        if(nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
            if (getMediaView() != null) {
                // 144 by 81 dp is a 16:9 box, and the 150 dp text margin below leaves 6 dp beyond
                // the video's width.
                getMediaView().getLayoutParams().width = DensityUtils.dpToPx(144);
                getMediaView().getLayoutParams().height = DensityUtils.dpToPx(81);
            }
            if(getTitleView() != null){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getTitleView().getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dpToPx(150);
                getTitleView().setLayoutParams(layoutParams);
            }
            if(getDescView() != null){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getDescView().getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dpToPx(150);
                getDescView().setLayoutParams(layoutParams);
            }
            // This binds again after super.render, muting on init as the base does; playback
            // events other than errors are only logged.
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
                    MediaUtils.logDebug(TAG, "onVideoCompleted");
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoError(AdError error) {
                    adListener.onAdError2(new AdData(""),"onVideoError:"+error.getErrorCode()+":"+error.getErrorMsg());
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
        return R.layout.ad_item_details_gdt_view;
    }

    /**
     * This getter and the two below resolve ids through the library resource class rather than the
     * app R imported by this file.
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
     * Stores an ad to be shown by the next render that is called with null adData.
     */
    public void setNativeAdObject(Object nativeAdObject) {
        this.nativeAdObject = nativeAdObject;
    }

    /**
     * Stores a listener used by the next render that is called with a null listener.
     */
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }
}
