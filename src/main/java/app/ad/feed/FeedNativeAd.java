/*
 * Renders one native feed ad into a container as a timed, skippable placement and reports show,
 * click, skip and countdown-finish events to an AdEventListener. showAd clears the container and
 * builds either a video layout or an image-and-text layout from the ad response. It then stacks a
 * loading spinner and a countdown/skip view on top and creates a countdown timer that ticks once
 * per second. The timer is not started in showAd: the video path starts it on the first rendered
 * frame, and the other path starts it on exposure, reading the timer field only when that callback
 * fires. The timer, the last built video view and the download progress button live in fields
 * shared across calls, and stopAd, pauseAd and resumeAd act on them.
 */
package app.ad.feed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.sdk.api.BDMarketingTextView;
import com.baidu.mobads.sdk.api.BDRefinedActButton;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.widget.CustomProgressButton;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import com.androidquery.AbstractAQuery;
import com.androidquery.AQuery;

import app.util.DensityUtils;

import app.drawable.LoadingDrawable2;

import java.util.ArrayList;
import java.util.List;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

public class FeedNativeAd {

    /**
     * Log tag shared by every callback in this class.
     */
    private final String tag = "BDHalf";
    /**
     * View id given to the action button added at runtime for non-download ads, so that
     * buildNormalAdView can find it again to remove it or to register it as the creative view.
     */
    private static final int BUTTON_VIEW_ID = 111111111;
    private AdEventListener adListener;
    /**
     * Replaced on each successful showAd; the ad callbacks read this field when they fire, not
     * when they are registered.
     */
    private CountDownTimerSupport countDownTimer;
    private CustomProgressButton progressButton;
    private ProgressBar loadingBar;
    private XNativeView nativeView;
    /**
     * Whole seconds still left on the countdown, written by onTick and read by the skip click
     * handler to work out elapsed time.
     */
    private int secondsLeft = 0;


    /**
     * 展示原生广告
     */
    public void showAd(NativeResponse adResponse, ViewGroup adContainer,
                       AdEventListener adListener) {
        // Stored in the field, but the click and countdown callbacks below capture the parameter,
        // so a later showAd does not redirect them.
        this.adListener = adListener;
        adContainer.removeAllViews();

        // The spinner is built before the ad view so the video callbacks can hide it once playback
        // renders. It is sized to 40 dp, with the drawable bounds matching the layout size.
        loadingBar = new ProgressBar(adContainer.getContext());
        LoadingDrawable2 indeterminateDrawable = new LoadingDrawable2();
        int size = DensityUtils.dpToPx(40.0F);
        indeterminateDrawable.setBounds(0, 0, size, size);
        indeterminateDrawable.setColor(adContainer.getContext().getResources().getColor(R.color.default_font_orange));
        loadingBar.setIndeterminateDrawable(indeterminateDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(layoutParams);

        View v;
        // Only VIDEO and NORMAL material types produce a view; any other type leaves v null and
        // nothing is shown or timed.
        switch (adResponse.getMaterialType()) {
            case VIDEO:
                v = buildVideoAdView(adContainer, adResponse);

                break;
            case NORMAL:
                v = buildNormalAdView(adContainer, adResponse);
                // Image ads have nothing to buffer, so the spinner is hidden straight away; video
                // keeps it until onRenderingStart.
                loadingBar.setVisibility(View.GONE);
                break;
            default:
                v = null;
        }


        // If no view was built or it already has a parent, the container stays empty and no new
        // timer is created. Any previous timer is then also left as it was.
        if (v != null && v.getParent() == null) {
            adContainer.addView(v);
            adContainer.addView(loadingBar);

            long duration;
            if (adResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                // Video ads count down for the reported video length, which the code treats as
                // seconds, e.g. 15 gives 15000 ms. Every other layout uses a fixed 5 s.
                duration = adResponse.getDuration() * 1000L;
            } else {
                duration = 5000L;
            }

            // The skip view receives the total in whole seconds, a 12 dp value converted to
            // pixels, and whether the ad is a video.
            SplashSkipView splashSkipView = new SplashSkipView(ConvertUtils.dp2px(12), (int) (duration / 1000f), adResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO);
            View adViews = splashSkipView.createView(adContainer.getContext());

            // Effectively final copy so the anonymous click listener can read the total duration.
            final long durationCopy = duration;
            adContainer.addView(adViews, splashSkipView.getLayoutParams());

            adViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    // 视频广告播放不足10秒时不能跳过
                    if ((adResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) && ((int) (durationCopy / 1000.0f) - secondsLeft) < 10) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // A skip clears the whole container, spinner and skip view included, and stops
                    // the timer so onFinish is not reported as well.
                    adContainer.removeAllViews();
                    if (countDownTimer != null) {
                        countDownTimer.stop();
                    }
                    AdData adData = new AdData("");
                    adListener.onAdReady(adData);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            // Resets the timer left over from an earlier showAd before the field is overwritten,
            // so the old countdown cannot keep firing.
            if (countDownTimer != null) {
                countDownTimer.reset();
            }

            // Counts down the full duration in 1000 ms steps; it stays idle until the ad callbacks
            // call start().
            countDownTimer = new CountDownTimerSupport(duration, 1000L);
            countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Truncates toward zero, e.g. 4999 ms left gives 4.
                    int secondsLeft = (int) (millisUntilFinished / 1000f);
                    FeedNativeAd.this.secondsLeft = secondsLeft;
                    splashSkipView.setSizeMode(secondsLeft);
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, only onCountdownFinish is reported; unlike a skip,
                    // the ad views stay in the container.
                    AdData adData = new AdData("");
                    adListener.onCountdownFinish(adData);
                }

                @Override
                public void onCancel() {

                }
            });

            // This sets the label and secondsLeft to the full duration before the first tick
            // arrives, e.g. 5000 ms shows 5.
            secondsLeft = (int) (duration / 1000);
            splashSkipView.setSizeMode((int) duration / 1000);
        }
    }

    /**
     * 停止广告
     */
    public void stopAd() {
        // Reset rather than pause, so a later resumeAd has nothing to continue until showAd runs
        // again.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
        // nativeView is only assigned by buildVideoAdView, so after an image ad this still refers
        // to the last video view built, if any.
        if (nativeView != null) {
            nativeView.stop();
        }
    }

    /**
     * Pauses countdown and video together so the skip timing stays in step with playback.
     */
    public void pauseAd() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        if (nativeView != null) {
            nativeView.pause();
        }
    }

    public void resumeAd() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
        if (nativeView != null) {
            nativeView.resume();
        }
    }


    /**
     * Looks up the views of the video ad layout once so buildVideoAdView can fill them. Some ids
     * come from a second resource package, and any view missing from the inflated layout is left
     * null.
     */
    public class AdViewHolder {
        public ImageView iconView;
        public TextView descText;
        public LinearLayout appLayout;
        // 版本信息
        public TextView versionText;
        // 隐私信息
        public TextView privacyText;
        // 功能介绍
        public TextView functionText;
        // 权限信息
        public TextView permissionText;
        public TextView publisherText;
        public BDMarketingTextView titleView;
        public ImageView baiduLogoView;
        public ImageView adLogoView;
        public XNativeView videoView;

        public AdViewHolder(View convertView) {
            appLayout = (LinearLayout) convertView.findViewById(R.id.native_app_layout);
            versionText = (TextView) convertView.findViewById(R.id.native_version);
            privacyText = (TextView) convertView.findViewById(R.id.native_privacy);
            functionText = (TextView) convertView.findViewById(R.id.native_function);
            permissionText = (TextView) convertView.findViewById(R.id.native_permission);
            publisherText = (TextView) convertView.findViewById(R.id.native_publisher);
            titleView = (BDMarketingTextView) convertView.findViewById(R.id.native_title);
            descText = (TextView) convertView.findViewById(R.id.native_text);
            videoView = (XNativeView) convertView.findViewById(R.id.videoview);
            baiduLogoView = (ImageView) convertView.findViewById(com.fun.sdk.R.id.native_baidulogo);
            adLogoView = (ImageView) convertView.findViewById(com.fun.sdk.R.id.native_adlogo);
            iconView = (ImageView) convertView.findViewById(R.id.native_icon_image);
        }
    }

    public View buildVideoAdView(ViewGroup parent, NativeResponse adResponse) {
        final XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) adResponse;
        // Inflated without a parent, so the returned view has no parent; showAd needs this to pass
        // its getParent() check before adding it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_native_video, null);
        AdViewHolder holder = new AdViewHolder(view);
        // Shows a 1 dp gray-on-black playback progress bar inside the video view.
        holder.videoView.setShowProgress(true);
        holder.videoView.setProgressBarColor(Color.GRAY);
        holder.videoView.setProgressBackgroundColor(Color.BLACK);
        holder.videoView.setProgressHeightInDp(1);
        view.setTag(holder);

        // AQuery loads the logo images by URL into the holder's image views.
        AbstractAQuery<AQuery> viewHolder = new AQuery(view);
        viewHolder.id(holder.baiduLogoView).image(adResponse.getBaiduLogoUrl());
        holder.descText.setText(adResponse.getTitle());
        holder.descText.setTextColor(Color.parseColor("#ffffff"));
        viewHolder.id(holder.baiduLogoView).image(adResponse.getBaiduLogoUrl());
        bindImageLogoClick(holder.baiduLogoView, adResponse);
        viewHolder.id(holder.adLogoView).image(adResponse.getAdLogoUrl());
        bindImageLogoClick(holder.adLogoView, adResponse);


        // Binds the ad to the video view. Playback is not muted, and setUseDownloadFrame is
        // enabled on the view.
        holder.videoView.setNativeItem(adResponse);
        holder.videoView.setUseDownloadFrame(true);
        holder.videoView.setVideoMute(false);

        holder.videoView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView nativeVideoView) {
                Log.e(tag, "当前播放的视频组件是=" + nativeVideoView);
            }
        });


        // The SDK action button gets the ad data and is later registered as the creative view for
        // interaction.
        BDRefinedActButton bdRefinedActButton = view.findViewById(R.id.native_refinedbtn);
        bdRefinedActButton.setAdData(adResponse);
        ImageView close = view.findViewById(R.id.ad_exit);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // The app info bar with publisher, version and privacy, permission and function links is
        // only filled when isAppDownloadAd holds. Otherwise its visibility is left as the layout
        // defines it.
        if (isAppDownloadAd(adResponse)) {
            holder.appLayout.setVisibility(View.VISIBLE);
            //底部应用信息栏
            holder.publisherText.setText(adResponse.getPublisher());
            holder.versionText.setText("版本 " + adResponse.getAppVersion());

            // 隐私信息
            holder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    // Each info link forwards the tap to the ad response, which handles privacy,
                    // permission or function display itself.
                    adResponse.privacyClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            // 权限信息
            holder.permissionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    adResponse.permissionClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            // 功能介绍
            holder.functionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    adResponse.functionClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            // Captured so the download-window callbacks pause the video while the window is open
            // and resume it when it closes.
            final XNativeView finalNativeVideo = holder.videoView;

            //设置应用行为监听器
            adResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
                @Override
                public void adDownloadWindowShow() {
                    Log.i(tag, "adDownloadWindowShow: ");
                    finalNativeVideo.pause();
                }

                @Override
                public void adDownloadWindowClose() {
                    Log.i(tag, "adDownloadWindowClose: ");
                    finalNativeVideo.resume();
                }

                @Override
                public void onADPrivacyClick() {
                    Log.i(tag, "onADPrivacyClick: " + adResponse.getTitle());
                }

                @Override
                public void onADPermissionShow() {
                    Log.i(tag, "onADPermissionShow: " + adResponse.getTitle());
                }

                @Override
                public void onADPermissionClose() {
                    Log.i(tag, "onADPermissionClose: " + adResponse.getTitle());
                }

                @Override
                public void onADFunctionClick() {
                    Log.i(tag, "onADFunctionClick: " + adResponse.getTitle());
                }
            });
        }
        // Playback callbacks. Only onRenderingStart changes state; the others just log.
        holder.videoView.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void onRenderingStart() {
                Log.i(tag, "onRenderingStart: " + adResponse.getTitle());
                // The first rendered frame hides the spinner and starts the countdown. The timer
                // field is read here, at callback time, so it starts the timer that showAd created
                // after this method returned.
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }

            @Override
            public void onCompletion() {
                Log.i(tag, "onCompletion: " + adResponse.getTitle());
            }

            @Override
            public void onPause() {
                Log.i(tag, "onPause: " + adResponse.getTitle());
            }

            @Override
            public void onError() {
                Log.i(tag, "onError: " + adResponse.getTitle());
            }

            @Override
            public void onResume() {
                Log.i(tag, "onResume: " + adResponse.getTitle());
            }
        });

        // The whole ad view counts as a click area and the action button as the creative view.
        List<View> clickViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();
        clickViews.add(view);
        creativeViews.add(bdRefinedActButton);
        adResponse.registerViewForInteraction(view, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                Log.i(tag, "onAdClick: " + adResponse.getTitle());
                AdData adData = new AdData("");
                // Clicks and exposures are reported to the listener passed to showAd, each with a
                // fresh AdData built from an empty string.
                adListener.onAdClick2(adData);
            }

            @Override
            public void onAdUnionClick() {
                Log.i(tag, "onAdUnionClick: " + adResponse.getTitle());
            }

            @Override
            public void onADExposed() {
                Log.i(tag, "onADExposed: " + adResponse.getTitle());
                AdData adData = new AdData("");
                adListener.onAdShow2(adData);
            }

            @Override
            public void onADExposureFailed(int reason) {
                Log.i(tag, "onADExposureFailed: " + reason);
            }

            @Override
            public void onADStatusChanged() {
                Log.i(tag, "onADStatusChanged: " + adResponse.getTitle());
            }
        });

        // The latest video view built by this instance is stored in nativeView, so stopAd,
        // pauseAd and resumeAd act on the view currently shown.
        nativeView = holder.videoView;
        // Rendering starts here; playback progress is then reported through the video listener set
        // above.
        nativeView.render();

        return view;
    }

    public View buildNormalAdView(ViewGroup parent, NativeResponse adResponse) {
        final XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) adResponse;
        // 创建View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_native_listview_ad_row, parent, false);

        // 初始化View
        AQuery viewHolder = new AQuery(view);
        /* 根据View绑定视图 */
        viewHolder.id(R.id.native_main_image).image(xAdNativeResponse.getImageUrl(), false, true);
        viewHolder.id(R.id.native_text).text(xAdNativeResponse.getDesc());
        viewHolder.id(R.id.native_marketing_pendant).image(xAdNativeResponse.getMarketingPendant(), false, true);

        BDMarketingTextView bdMarketingTextView = (BDMarketingTextView) view.findViewById(R.id.native_title);
        //动态设置文案的字体大小，单位是sp
        bdMarketingTextView.setTextFontSizeSp(16);
        //动态设置标题最大行数
        bdMarketingTextView.setTextMaxLines(2);
        //动态设置标题省略位置
        bdMarketingTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        //设置广告数据和标题
        bdMarketingTextView.setAdData(xAdNativeResponse, xAdNativeResponse.getTitle());
        //设置标题文案颜色
        bdMarketingTextView.setTextFontColor(Color.parseColor("#ffffff"));
        //设置描述文案颜色
        viewHolder.id(R.id.native_text).textColor(Color.parseColor("#ffffff"));


        // 有营销图标和文案时显示动态标签
        if (!TextUtils.isEmpty(adResponse.getMarketingICONUrl())
                && !TextUtils.isEmpty(adResponse.getMarketingDesc())) {
            bdMarketingTextView.setLabelVisibility(View.VISIBLE);
        } else {
            bdMarketingTextView.setLabelVisibility(View.GONE);
        }


        RelativeLayout nativeOuterView = view.findViewById(R.id.native_outer_view);
        // Removes any view that already carries the runtime button id, so the layout cannot end up
        // holding two action buttons.
        nativeOuterView.removeView(view.findViewById(BUTTON_VIEW_ID));
        // Download ads get the download bar and progress button, and the plain brand name is
        // hidden. Other ads show the brand name and get a runtime action button instead.
        if (isAppDownloadAd(adResponse)) {

            viewHolder.id(com.fun.sdk.R.id.app_name).text(adResponse.getBrandName());
            // 设置应用下载行
            bindAppDownloadBar(view, viewHolder, adResponse);
            view.findViewById(R.id.native_brand_name).setVisibility(View.GONE);
        } else {
            viewHolder.id(R.id.native_brand_name).text(adResponse.getBrandName());
            hideDownloadContainer(view);
            // Clears the progress button from any earlier download ad, so the shared field cannot
            // point at a button that belongs to another view.
            progressButton = null;

            BDRefinedActButton button = new BDRefinedActButton(view.getContext());
            button.setId(BUTTON_VIEW_ID);
            // The action button is 64 by 24 dp, aligned to the right edge and placed below the
            // download container, which is hidden here.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.BELOW, R.id.app_download_container);
            nativeOuterView.addView(button, rlp);
            button.setAdData((XAdNativeResponse) adResponse);

            view.findViewById(R.id.native_brand_name).setVisibility(View.VISIBLE);
        }

        /** 点击logo start*/
        //adlogo
        viewHolder.id(com.fun.sdk.R.id.native_adlogo).image(xAdNativeResponse.getAdLogoUrl(), false, true);
        // Both logos forward taps to unionLogoClick on the ad response.
        bindLogoClick(view, com.fun.sdk.R.id.native_adlogo, xAdNativeResponse);

        //百度Logo
        viewHolder.id(com.fun.sdk.R.id.native_baidulogo).image(xAdNativeResponse.getBaiduLogoUrl(), false, true);
        bindLogoClick(view, com.fun.sdk.R.id.native_baidulogo, xAdNativeResponse);
        /** 点击logo end */

        // 摇一摇和滑一滑设置
        View shakeContainer = view.findViewById(R.id.shake_view_container);
        // The instanceof test also covers a layout without this container, since findViewById then
        // returns null and the test fails.
        if (shakeContainer instanceof RelativeLayout) {
            showShakeOrSlideView((RelativeLayout) shakeContainer, xAdNativeResponse);
        }

        // 关闭按钮
        bindCloseClick(view.findViewById(com.cyvenor.ssp.R.id.close), xAdNativeResponse);


        /** 把view、progressButton注册上listener **/
        List<View> clickViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();
        clickViews.add(view);
        // progressButton is only assigned by bindAppDownloadBar and is cleared for ads that are
        // not download ads; those register their action button instead.
        creativeViews.add(progressButton != null ? progressButton : view.findViewById(BUTTON_VIEW_ID));
        // Interaction callbacks for the image layout. Exposure starts the countdown and reports
        // the show.
        xAdNativeResponse.registerViewForInteraction(view, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                Log.i(tag, "onADExposed:" + xAdNativeResponse.getTitle()
                        + ", actionType = " + xAdNativeResponse.getAdActionType());
                // For image ads the countdown starts on exposure, reading the timer that showAd
                // assigns after this method returns.
                countDownTimer.start();
                AdData adData = new AdData("");
                adListener.onAdShow2(adData);
            }

            @Override
            public void onADExposureFailed(int i) {
                Log.i(tag, "onADExposureFailed: " + i);
            }

            @Override
            public void onADStatusChanged() {
                // Status changes refresh the download progress button; for non-download ads the
                // field is null and nothing happens.
                if (xAdNativeResponse != null && progressButton != null) {
                    progressButton.setProgress();
                }
            }

            @Override
            public void onAdClick() {
                Log.i(tag, "onAdClick:" + xAdNativeResponse.getTitle());
                // For ads that need an app download, a long toast is shown before the click is
                // reported.
                if (xAdNativeResponse.isNeedDownloadApp()) {
                    Toast.makeText(view.getContext(), "开始下载，可长按下载按钮取消下载", Toast.LENGTH_LONG).show();
                }
                AdData adData = new AdData("");
                adListener.onAdClick2(adData);
            }

            @Override
            public void onAdUnionClick() {
                Log.i(tag, "onADUnionClick");
            }
        });

        // 应用隐私相关信息回调
        xAdNativeResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
            @Override
            public void adDownloadWindowShow() {
                Log.e(tag, "AdDownloadWindowShow");
            }

            @Override
            public void adDownloadWindowClose() {
                Log.e(tag, "adDownloadWindowClose");
            }

            @Override
            public void onADPrivacyClick() {
                Log.i(tag, "onADPrivacyClick");
            }

            @Override
            public void onADPermissionShow() {
                Log.i(tag, "onADPermissionShow");
            }

            @Override
            public void onADPermissionClose() {
                Log.i(tag, "onADPermissionClose");
            }

            @Override
            public void onADFunctionClick() {
                Log.i(tag, "onADFunctionClick");
            }
        });

        return view;
    }


    /**
     * Fills and shows the download bar with version, publisher and the three info links, then adds
     * a fresh progress button to the bar. The button is stored in the shared field used for
     * registration and status updates.
     */
    private void bindAppDownloadBar(View view, AQuery viewHolder, NativeResponse adResponse) {
        RelativeLayout appDownloadContainer = view.findViewById(R.id.app_download_container);
        appDownloadContainer.setVisibility(View.VISIBLE);

        viewHolder.id(R.id.native_version).text("版本 " + adResponse.getAppVersion());
        viewHolder.id(R.id.native_publisher).text(adResponse.getPublisher());
        // 功能介绍
        view.findViewById(R.id.native_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                adResponse.functionClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // 隐私信息
        view.findViewById(R.id.native_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                adResponse.privacyClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // 权限信息
        view.findViewById(R.id.native_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                adResponse.permissionClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // 创建下载进度按钮
        progressButton = new CustomProgressButton(view.getContext());
        progressButton.setTouchEnabled(true);
        if (view.getContext().getResources() != null) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            // Converts 12 sp to pixels and rounds to nearest, e.g. a scaledDensity of 3.0 gives
            // 36.5, truncated to 36.
            int defaultSize = (int) (dm.scaledDensity * 12 + 0.5F);
            progressButton.setTextSize(defaultSize);
        }
        progressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));
        progressButton.setForegroundColor(Color.parseColor("#3388FF"));
        progressButton.setBackgroundColor(Color.parseColor("#D7E6FF"));

        // Binding the ad response lets the button reflect download state; onADStatusChanged calls
        // setProgress to refresh it.
        progressButton.bindNativeResponse(adResponse);

        // The progress button is 64 by 24 dp, vertically centred, and inset 8 dp from the right
        // edge of the download bar.
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLp.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLp.rightMargin = ConvertUtils.dp2px(8);
        appDownloadContainer.addView(progressButton, btnLp);
    }

    /**
     * Finds the view by id inside the ad layout and forwards its taps to unionLogoClick.
     */
    private void bindLogoClick(View view, int viewId, final NativeResponse adResponse) {
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                adResponse.unionLogoClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same as bindLogoClick but takes the ImageView directly, as the video holder already holds
     * it.
     */
    private void bindImageLogoClick(ImageView view, NativeResponse adResponse) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                adResponse.unionLogoClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A download ad needs action type 2 and a non-empty app version, publisher, privacy link and
     * permission link. If any of these is missing, the ad is handled as a non-download ad.
     */
    private boolean isAppDownloadAd(NativeResponse adResponse) {
        return adResponse.getAdActionType() == 2
                && !TextUtils.isEmpty(adResponse.getAppVersion())
                && !TextUtils.isEmpty(adResponse.getPublisher())
                && !TextUtils.isEmpty(adResponse.getAppPrivacyLink())
                && !TextUtils.isEmpty(adResponse.getAppPermissionLink());
    }

    private void hideDownloadContainer(View view) {
        view.findViewById(R.id.app_download_container).setVisibility(View.GONE);
    }

    /**
     * Fills the container with a shake view if the ad provides one, otherwise a slide view,
     * otherwise hides the container. Clearing it first keeps views from an earlier bind from
     * piling up.
     */
    private void showShakeOrSlideView(final RelativeLayout rl, final NativeResponse adResponse) {
        rl.removeAllViews();
        // 摇一摇view
        View v = adResponse.renderShakeView(80, 80, new NativeResponse.AdShakeViewListener() {
            @Override
            public void onDismiss() {
                Log.i(tag, "ShakeView onDismiss()");
                // Dismissal uses INVISIBLE, so the container keeps its space in the layout.
                rl.setVisibility(View.INVISIBLE);
            }
        });

        // A null shake view means the ad offers none, so the slide view is tried as the fallback.
        if (v == null) {
            //滑一滑view
            v = adResponse.renderSlideView(120, LinearLayout.LayoutParams.WRAP_CONTENT, 3,
                    new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(tag, "SlideView onDismiss()");
                            rl.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        if (v != null) {
            // These layout params are in pixels, not dp, and centre the view in the container.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(560, 360);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(v, rllp);
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches a tap handler to the close view that only records the click and logs the ad title.
     */
    private void bindCloseClick(View closeView, final NativeResponse adResponse) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                Log.i(tag, "onAdClose:" + adResponse.getTitle());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }
}
