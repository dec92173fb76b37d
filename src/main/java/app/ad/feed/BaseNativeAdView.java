/*
 * Renders a unified native ad object into a caller's container. It inflates a layout, fills in the
 * icon, title, description and either the poster or the video view, then binds the ad to its
 * container and clickable views. render drives the whole flow. The view getters search rootView,
 * which only render sets, so they return null before the first render. Subclasses override
 * getLayoutId and the getters to use another layout, and call super.render before adding their own
 * views and listeners. Ad events reach the AdEventListener as an AdData with an empty string.
 */
package app.ad.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fun.sdk.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.bean.AdData;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseNativeAdView extends AdRenderTemplate{

    /**
     * The seven flags below are read only in buildVideoOption, which runs while a video ad is
     * bound, so they must be set before render to take effect.
     */
    public boolean autoPlayMuted = true;// 自动播放时，视频的声音是否是无声
    public int autoPlayPolicy = 1;// 视频自动播放的模式（无，Wi-Fi 下，任意网络）
    public boolean needCoverImage = true;// 是否需要 SDK 绘制视频封面图（如果用户有自定义视频封面，可以不设置该参数）
    public boolean needProgressBar = true;// 是否需要 SDK 绘制视频进度条，如果为 false，进度条需要自己实现，进度变化的进度从 NativeADMediaListener 回调获取
    public boolean enableUserControl = false;// 是否使用用户控制的视频播放功能
    public boolean enableDetailPage = true;// 是否开启点击大图功能
    public boolean detailPageMuted = false;// 视频进入大图后是否是静音播放（自动播放时），开发者可以根据需求调整。
    /**
     * View.inflate is given the container as parent, so it attaches the layout and returns the
     * container itself; the getters therefore search the whole container, including views a
     * subclass adds after super.render.
     */
    public View rootView=null;
    /**
     * Any adData that is not a NativeUnifiedADData is ignored with no callback. The order matters:
     * the container is cleared and the layout inflated before any getter runs, bindAdToView runs
     * before bindMediaView, and the event listener is set before the button label is first filled.
     */
    @Override
    public void render(Object adData, ViewGroup container, AdEventListener listener) {
        if (!(adData instanceof NativeUnifiedADData)){
            return;
        }
        NativeUnifiedADData nativeUnifiedADData = (NativeUnifiedADData) adData;
        // Clearing first stops a second render from stacking another copy of the layout in the
        // same container.
        container.removeAllViews();
        rootView = View.inflate(container.getContext(),getLayoutId(),container);
        // Each getter returns null when the layout lacks that id, so every optional view is
        // checked before use.
        if(getLogoView()!=null){
            MediaUtils.getInstance().loadImage(nativeUnifiedADData.getIconUrl(),getLogoView(),container.getContext());
        }
        if(getTitleView()!=null){
            getTitleView().setText(nativeUnifiedADData.getTitle());
        }
        if(getDescView()!=null){
            getDescView().setText(nativeUnifiedADData.getDesc());
        }
        // 类型 2 显示视频，类型 1、3、4 显示海报图
        switch (nativeUnifiedADData.getAdPatternType()) {
            case 2:
                if(getMediaView()!=null){
                    getMediaView().setVisibility(View.VISIBLE);
                }
                if(getPosterView()!=null){
                    getPosterView().setVisibility(View.GONE);
                }
                break;
            case 1:
            case 3:
            case 4:
                if(getMediaView()!=null){
                    getMediaView().setVisibility(View.GONE);
                }
                if(getPosterView()!=null){
                    getPosterView().setVisibility(View.VISIBLE);
                    MediaUtils.getInstance().loadImage(nativeUnifiedADData.getImgUrl(),getPosterView(),container.getContext());
                }
                break;
            // Any other pattern type leaves both views with the visibility the layout gives them.
            default:
                break;
        }
        // The clickable and download lists are built from views in the layout that was just
        // inflated, so this call must come after the inflate.
        nativeUnifiedADData.bindAdToView(container.getContext(), getAdContainer(), getContainerLayoutParams(), getClickableViews(),getDownloadClickableViews());
        if (nativeUnifiedADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeUnifiedADData.bindMediaView(getMediaView(), buildVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    // The video is muted on init whatever autoPlayMuted says.
                    nativeUnifiedADData.setVideoMute(true);
                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int videoDuration) {

                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoResume() {

                }

                @Override
                public void onVideoCompleted() {

                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoError(AdError error) {

                }

                @Override
                public void onVideoStop() {

                }
            });
        }
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                listener.onAdShow2(new AdData(""));
            }

            @Override
            public void onADClicked() {
                listener.onAdClick2(new AdData(""));
            }

            @Override
            public void onADError(AdError error) {
                // The error text joins code and message with a colon; for example, code 12 with
                // message "x" gives "12:x".
                listener.onAdError2(new AdData(""),error.getErrorCode()+":"+error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() { // 广告状态更改回调
                // Relabels the button whenever the SDK reports a status change, so the label
                // follows getAppStatus and, while downloading, the progress.
                if(getDownloadButton()!=null){
                    getDownloadButton().setText(getButtonText(nativeUnifiedADData));
                }
            }
        });
        // Sets the label once now; after this, only onADStatusChanged updates it.
        if(getDownloadButton()!=null){
            getDownloadButton().setText(getButtonText(nativeUnifiedADData));
        }
        if(getCloseButton()!=null){
            getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing destroys the ad and reports onCountdownFinish rather than a click or
                    // error.
                    nativeUnifiedADData.destroy();
                    listener.onCountdownFinish(new AdData(""));
                }
            });
        }

    }
    /**
     * Ads that are not apps always get the browse label. For app ads, getAppStatus picks the
     * label. Status 4 shows the progress, so getProgress 37 gives "37%". Any status not listed
     * falls back to browse.
     */
    public String getButtonText(NativeUnifiedADData ad) {
        String status;
        if (!ad.isAppAd()) {
            return "浏览";
        }

        int appStatus = ad.getAppStatus();
        switch (appStatus) {
            case 0:
                status = "下载";
                break;
            case 1:
                status = "启动";
                break;
            case 2:
                status = "更新";
                break;
            case 4:
                status = ad.getProgress() + "%";
                break;
            case 16:
                status = "下载失败,重新下载";
                break;
            default:
                status = "浏览";
        }
        return status;
    }
    /**
     * Each getter call runs a fresh findViewById and caches nothing, so the result always follows
     * the current rootView.
     */
    public Button getDownloadButton(){
        if(rootView!=null){
            return rootView.findViewById(R.id.btn_download);
        }
        return null;
    }
    public List<View> getClickableViews(){
        // A new list on each call: poster first, then logo, then the image container when the
        // layout has one.
        List<View> clickableViews = new ArrayList<>();
        if(getPosterView()!=null){
            clickableViews.add(getPosterView());
        }
        if(getLogoView()!=null){
            clickableViews.add(getLogoView());
        }
        // Calls rootView directly with no null check, so this must run after render has set
        // rootView. The id comes from com.cydarex.qkvideo.R, not com.fun.sdk.R.
        View view = rootView.findViewById(com.cydarex.qkvideo.R.id.ll_image_container);
        if(view!=null){
            clickableViews.add(view);
        }
        return clickableViews;
    }
    public View getCloseButton(){
        if(rootView!=null){
            return rootView.findViewById(com.cydarex.qkvideo.R.id.btn_close);
        }
        return null;
    }
    /**
     * 返回可点击的下载按钮（设置可选，如不设置，则使用默认按钮样式。仅适用有下载功能的广告）
     */
    public List<View> getDownloadClickableViews(){
        // Stays empty when the layout has no download button.
        List<View> downloadClickableViews = new ArrayList<>();
        if(getDownloadButton()!=null){
            downloadClickableViews.add(getDownloadButton());
        }
        return downloadClickableViews;
    }
    /**
     * Builds a new option from the public flags on each call; autoPlayPolicy is passed on as
     * given.
     */
    public VideoOption buildVideoOption(){
        return new VideoOption.Builder()
                .setAutoPlayPolicy(autoPlayPolicy)
                .setAutoPlayMuted(autoPlayMuted)// 自动播放时是否静音
                .setDetailPageMuted(detailPageMuted)// 视频详情页是否静音
                .setNeedCoverImage(needCoverImage)// 控制是否需要 SDK 渲染封面图
                .setNeedProgressBar(needProgressBar)// 控制是否需要 SDK 绘制视频进度条
                .setEnableDetailPage(enableDetailPage)// 是否支持点击视频进入详情页
                .setEnableUserControl(enableUserControl)// 设置自定义的交互功能
                .build();
    }
    public TextView getDescView(){
        if(rootView!=null){
            return rootView.findViewById(R.id.text_desc);
        }
        return null;
    }
    public ImageView getLogoView(){
        if(rootView!=null){
            return rootView.findViewById(R.id.img_logo);
        }
        return null;
    }
    public ImageView getPosterView(){
        if(rootView!=null){
            return rootView.findViewById(R.id.img_poster);
        }
        return null;
    }
    public MediaView getMediaView(){
        if(rootView!=null){
            return rootView.findViewById(R.id.gdt_media_view);
        }
        return null;
    }
    public NativeAdContainer getAdContainer(){
        if(rootView!=null){
            return rootView.findViewById(R.id.native_ad_container);
        }
        return null;
    }
    public TextView getTitleView(){
        if(rootView!=null){
            return rootView.findViewById(R.id.text_title);
        }
        return null;
    }
    /**
     * An override that changes the layout must keep, or also override, the ids that the getters
     * look up.
     */
    public int getLayoutId(){
        return com.cydarex.qkvideo.R.layout.ad_gdt_base_native_view;
    }
    /**
     * This null is passed straight to bindAdToView; a subclass may override it to supply
     * placement.
     */
    public FrameLayout.LayoutParams getContainerLayoutParams(){
        return null;
    }
}
