/*
 * Builds and shows one Baidu native feed ad inside a host ViewGroup, picking a video layout or an
 * image-and-text layout from the response's material type. show2 is the entry point: it stores the
 * event listener, creates a loading spinner and a new countdown timer, and then calls
 * createVideoView or createNormalView. Each of those inflates a row, fills it with ad content,
 * attaches either an app-info bar or an action button, and registers the row with the SDK for
 * exposure and click reporting. The countdown tells the listener when it finishes. It starts at
 * once for normal ads, but for video ads only when rendering begins, and it follows video pause
 * and resume. pause5, resume5 and stop let the host control that same timer.
 */
package app.ad.feed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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

import com.androidquery.AQuery;
import app.AppConfig;
import app.drawable.LoadingDrawable2;

import app.util.DensityUtils;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

/**
 * 描述：百度Native信息流视频
 */
public class BaiduNativeAdRenderer {

    /**
     * Fixed id given to the BDRefinedActButton created at runtime, so createNormalView can find it
     * with findViewById, both to remove it and to register it as the creative view.
     */
    private static final int ACTION_BUTTON_ID = 111111111;
    /**
     * Shared by show2 (which replaces it on each call), the video listener, and pause5, resume5
     * and stop; every use null-checks it because it stays null until show2 runs.
     */
    private CountDownTimerSupport countDownTimer;
    /**
     * Set by show2; the click callbacks of both view builders call it without a null check, so
     * they rely on show2 having set it first.
     */
    private AdEventListener adCallback;
    private final String TAG = "BDPlayerConner";
    /**
     * Assigned only in bindAppDownloadBar, and each call overwrites it with a new button;
     * createNormalView registers it as the creative view and onADStatusChanged refreshes its
     * progress.
     */
    private CustomProgressButton progressButton;
    /**
     * Whole seconds left on the countdown, rewritten on each tick.
     */
    private int remainingSeconds = 0;
    /**
     * Spinner created in show2 and hidden once a normal ad is built or a video starts rendering.
     */
    private ProgressBar loadingBar;

    /**
     * Holds the video view of the first video ad built, because it is assigned only while still
     * null.
     */
    private XNativeView videoView;

    /**
     * Only logs the ad title when the given view is tapped.
     */
    private void bindCloseListener(View parentView, NativeResponse adResponse) {
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onAdClose:" + adResponse.getTitle());
            }
        });
    }

    /**
     * Tries an 80 by 80 shake view first and falls back to a slide view 120 wide. Whichever view
     * is created is centred in a 560 by 360 pixel box and the container is shown; each view's
     * dismiss callback hides the container again.
     */
    private void renderShakeOrSlideView(final RelativeLayout container, NativeResponse adResponse) {
        // add Shake/Slide View
        container.removeAllViews();
        int width = 80;
        int height = 80;
        View view = adResponse.renderShakeView(
                width, height,
                new NativeResponse.AdShakeViewListener() {
                    @Override
                    public void onDismiss() {
                        Log.i(TAG, "ShakeView onDismiss()");
                        container.setVisibility(View.INVISIBLE);
                    }
                });
        if (view == null) { // 摇一摇视图创建失败，改用滑动视图
            width = 120;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view = adResponse.renderSlideView(
                    width, height,
                    3,
                    new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(TAG, "SlideView onDismiss()");
                            container.setVisibility(View.INVISIBLE);
                        }
                    });
        }
        // 如果SlideView和ShakeView都创建失败，隐藏容器
        if (view != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    560, 360);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(view, layoutParams);
            container.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the container keeps its space in the layout.
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expects the row to contain app_download_container; if it does not, findViewById returns null
     * and setVisibility throws.
     */
    private void hideDownloadContainer(View base) {
        View v = base.findViewById(R.id.app_download_container);
        v.setVisibility(View.GONE);
    }

    /**
     * True only when the action type equals 2 and the version, publisher, privacy link and
     * permission link are all non-empty. TextUtils.isEmpty treats null and "" alike, so a null
     * field also gives false. This test chooses between the download bar with a progress button
     * and the plain action button.
     */
    private boolean isAppInfoComplete(final NativeResponse info) {
        return info.getAdActionType() == 2
                && !TextUtils.isEmpty(info.getAppVersion())
                && !TextUtils.isEmpty(info.getPublisher())
                && !TextUtils.isEmpty(info.getAppPrivacyLink())
                && !TextUtils.isEmpty(info.getAppPermissionLink());
    }

    /**
     * Looks up the view by id inside parentView and forwards its taps to the SDK's unionLogoClick.
     */
    private void bindUnionLogoClick(View parentView, int id, final NativeResponse adResponse) {
        parentView.findViewById(id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adResponse.unionLogoClick();
            }
        });
    }

    /**
     * Same forwarding as bindUnionLogoClick, for a view the caller already holds.
     */
    private void bindLogoClick(ImageView view, final NativeResponse adResponse) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adResponse.unionLogoClick();
            }
        });

    }

    /**
     * Shows the download container, fills in version and publisher, and wires the function,
     * privacy and permission links to the SDK. It then appends a new progress button on the right
     * and stores it in progressButton.
     */
    private void bindAppDownloadBar(View base, AQuery holder, final NativeResponse adResponse) {
        RelativeLayout container = (RelativeLayout) base.findViewById(R.id.app_download_container);
        container.setVisibility(View.VISIBLE);
        holder.id(R.id.native_version).text("版本 " + adResponse.getAppVersion());
        holder.id(R.id.native_publisher).text(adResponse.getPublisher());
        base.findViewById(R.id.native_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adResponse.functionClick();
            }
        });
        base.findViewById(R.id.native_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adResponse.privacyClick();
            }
        });
        base.findViewById(R.id.native_permission)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adResponse.permissionClick();
                    }
                });
        progressButton = new CustomProgressButton(base.getContext());
        progressButton.setTouchEnabled(true);
        Resources resources = base.getContext().getResources();
        if (resources != null) {
            // Converts 12 sp to pixels with rounding: a scaledDensity of 3.0 gives (int)(36 + 0.5)
            // = 36.
            float scale = resources.getDisplayMetrics().scaledDensity;
            progressButton.setTextSize((int) (12 * scale + 0.5f));
        }
        progressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));
        int fontColor = Color.parseColor("#3388FF");
        int bgColor = Color.parseColor("#D7E6FF");
        progressButton.setForegroundColor(fontColor);
        progressButton.setBackgroundColor(bgColor);
        // Hands the response to the button; onADStatusChanged later refreshes its progress.
        progressButton.bindNativeResponse(adResponse);

        // 64 by 24 dp, right-aligned and vertically centred in the download container, with an 8
        // dp right margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64),
                ConvertUtils.dp2px(24));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ConvertUtils.dp2px(8);

        container.addView(progressButton, params);
    }

    /**
     * Inflates the image-and-text row without attaching it, so show2's getParent() == null check
     * passes and show2 adds the row itself. It fills the image, pendant and title, then adds
     * either an action button (when app info is incomplete) or the download bar. It wires the two
     * logos and the close view, and registers the row for exposure and clicks. The response must
     * be an XAdNativeResponse, or the cast throws.
     */
    public View createNormalView(ViewGroup container, NativeResponse n) {
        final XAdNativeResponse adResponse = (XAdNativeResponse) n;
        View parentView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.feed_native_listview_ad_row, container, false);

        final AQuery holder = new AQuery(parentView);
        // In AQuery's image call, the two flags turn off memory caching and keep file caching.
        holder.id(R.id.native_main_image).image(adResponse.getImageUrl(), false, true);
        holder.id(R.id.native_text).text(adResponse.getDesc());
        holder.id(R.id.native_marketing_pendant).image(adResponse.getMarketingPendant(), false, true);

        BDMarketingTextView btMarketing = (BDMarketingTextView) parentView.findViewById(R.id.native_title);
        btMarketing.setTextFontSizeSp(16);
        btMarketing.setTextMaxLines(2);
        btMarketing.setEllipsize(TextUtils.TruncateAt.END);
        btMarketing.setAdData(adResponse, adResponse.getTitle());

        // Title and description both get white text, but they and the title's label are then
        // hidden.
        int fontColor = Color.parseColor("#ffffff");
        btMarketing.setTextFontColor(fontColor);
        holder.id(R.id.native_text).textColor(fontColor);
        holder.id(R.id.native_text).visibility(View.GONE);
        btMarketing.setVisibility(View.GONE);
        btMarketing.setLabelVisibility(View.GONE);

        RelativeLayout outerLayout = (RelativeLayout) parentView.findViewById(R.id.native_outer_view);

        // Clears any child carrying the action-button id before a new one may be added, so the row
        // never holds two.
        outerLayout.removeView(parentView.findViewById(ACTION_BUTTON_ID));
        if (!isAppInfoComplete(adResponse)) {
            holder.id(R.id.native_brand_name).text(adResponse.getBrandName());
            hideDownloadContainer(parentView);

            BDRefinedActButton actButton = new BDRefinedActButton(parentView.getContext());
            actButton.setId(ACTION_BUTTON_ID);

            RelativeLayout.LayoutParams btnLayoutParams =
                    new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // BELOW places the button under app_download_container, which hideDownloadContainer
            // has just set to GONE.
            btnLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_download_container);
            outerLayout.addView(actButton, btnLayoutParams);

            actButton.setAdData(adResponse);
            parentView.findViewById(R.id.native_brand_name).setVisibility(View.VISIBLE);
        } else {
            bindAppDownloadBar(parentView, holder, adResponse);
        }
        // The ad-logo and Baidu-logo ids come from another package's R class; taps on both are
        // forwarded to unionLogoClick.
        holder.id(com.fun.sdk.R.id.native_adlogo).image(adResponse.getAdLogoUrl());
        bindUnionLogoClick(parentView, com.fun.sdk.R.id.native_adlogo, adResponse);
        holder.id(com.fun.sdk.R.id.native_baidulogo).image(adResponse.getBaiduLogoUrl());
        bindUnionLogoClick(parentView, com.fun.sdk.R.id.native_baidulogo, adResponse);

        View shakeParent = parentView.findViewById(R.id.shake_view_container);
        boolean hasDownloadBar = shakeParent instanceof RelativeLayout;
        View close = parentView.findViewById(com.cyvenor.ssp.R.id.close);
        bindCloseListener(close, adResponse);

        // The whole row is the clickable area. The creative view is the progress button when app
        // info is complete, and otherwise the action button found by its fixed id.
        // isAppInfoComplete is asked again here and gives the same answer as above for the same
        // response.
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(parentView);
        ArrayList<View> creativeViews = new ArrayList<>();
        creativeViews.add(isAppInfoComplete(adResponse) ? progressButton : parentView.findViewById(ACTION_BUTTON_ID));
        // 注册曝光和点击事件
        adResponse.registerViewForInteraction(parentView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                Log.i(TAG, "onADExposed:" + adResponse.getTitle() + ", actionType = " + adResponse.getAdActionType());
            }

            @Override
            public void onADExposureFailed(int i) {
                Log.i(TAG, "onADExposureFailed: " + i);
            }

            @Override
            public void onADStatusChanged() {
                // Refreshes whatever button the shared progressButton field currently holds.
                if (adResponse != null && progressButton != null) {
                    progressButton.setProgress();
                }
            }

            @Override
            public void onAdClick() {
                // Shows a long toast when the ad needs an app download, then reports the click to
                // the host with an AdData built from an empty string.
                Log.i(TAG, "onAdClick:" + adResponse.getTitle());
                if (adResponse.isNeedDownloadApp()) {
                    Toast.makeText(parentView.getContext(), "开始下载，可长按下载按钮取消下载", Toast.LENGTH_LONG).show();
                }
                adCallback.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(TAG, "onADUnionClick");
            }
        });
        // 设置APP下载类广告需要展示隐私合规时，触发的事件回调
        adResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {

            @Override
            public void adDownloadWindowClose() {
                Log.e(TAG, "adDownloadWindowClose");
            }

            @Override
            public void adDownloadWindowShow() {
                Log.e(TAG, "AdDownloadWindowShow");
            }

            @Override
            public void onADFunctionClick() {
                Log.i(TAG, "onADFunctionClick");
            }

            @Override
            public void onADPermissionClose() {
                Log.i(TAG, "onADPermissionClose");
            }

            @Override
            public void onADPermissionShow() {
                Log.i(TAG, "onADPermissionShow");
            }

            @Override
            public void onADPrivacyClick() {
                Log.i(TAG, "onADPrivacyClick");
            }
        });
        return parentView;
    }

    /**
     * Inflates the video layout with a null root, so the row starts without a parent. It caches
     * the row's views in a NativeAdHolder stored as the view's tag, and sets up the XNativeView: a
     * 1 dp gray-on-black progress bar, muted playback and the download frame. App-info links and a
     * privacy listener are wired only when isAppInfoComplete holds. The video listener ties the
     * shared countdown to playback, and the row is registered with the refined action button as
     * creative view before render starts playback.
     */
    public View createVideoView(ViewGroup container, NativeResponse n) {
        final XAdNativeResponse m = (XAdNativeResponse) n;
        View parentView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.feed_native_video, null);

        NativeAdHolder holder = new NativeAdHolder(parentView);
        // 设置进度条颜色和背景色
        holder.videoView.setShowProgress(true);
        holder.videoView.setProgressBarColor(Color.GRAY);
        holder.videoView.setProgressBackgroundColor(Color.BLACK);
        holder.videoView.setProgressHeightInDp(1);
        parentView.setTag(holder);

        final AQuery viewHolder = new AQuery(parentView);
        viewHolder.id(holder.baiduLogo).image(n.getBaiduLogoUrl());
        holder.descText.setText(n.getTitle());
        holder.descText.setTextColor(Color.parseColor("#ffffff"));
        holder.descText.setVisibility(View.GONE);

        viewHolder.id(holder.baiduLogo).image(n.getBaiduLogoUrl());
        bindLogoClick(holder.baiduLogo, n);
        viewHolder.id(holder.adLogo).image(n.getAdLogoUrl());
        bindLogoClick(holder.adLogo, n);
        holder.videoView.setNativeItem(n);
        holder.videoView.setUseDownloadFrame(true);
        holder.videoView.setVideoMute(true);
        holder.videoView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView xNativeView) {
                Log.e(TAG, "当前播放的视频组件是=" + xNativeView);
            }
        });
        BDRefinedActButton refinedActButton = parentView.findViewById(R.id.native_refinedbtn);
        // The refined action button comes from the layout here, unlike normal ads, where it is
        // created at runtime.
        refinedActButton.setAdData(n);

        ImageView imgClose = parentView.findViewById(R.id.ad_exit);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (isAppInfoComplete(n)) {
            holder.publisherText.setText(n.getPublisher());

            holder.versionText.setText("版本 " + n.getAppVersion());
            holder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    n.privacyClick();
                }
            });
            holder.permissionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    n.permissionClick();
                }
            });
            holder.functionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    n.functionClick();
                }
            });
            // The download-window callbacks pause the video while the window is open and resume it
            // when it closes.
            final XNativeView nativeVideo = holder.videoView;
            n.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
                @Override
                public void adDownloadWindowClose() {
                    Log.i(TAG, "adDownloadWindowClose: ");
                    nativeVideo.resume();
                }

                @Override
                public void adDownloadWindowShow() {
                    Log.i(TAG, "adDownloadWindowShow: ");
                    nativeVideo.pause();
                }

                @Override
                public void onADFunctionClick() {
                    Log.i(TAG, "onADFunctionClick: " + n.getTitle());
                }

                @Override
                public void onADPermissionClose() {
                    Log.i(TAG, "onADPermissionClose: " + n.getTitle());
                }

                @Override
                public void onADPermissionShow() {
                    Log.i(TAG, "onADPermissionShow: " + n.getTitle());
                }

                @Override
                public void onADPrivacyClick() {
                    Log.i(TAG, "onADPrivacyClick: " + n.getTitle());
                }
            });
        }
        // 视频播放事件监听，同步倒计时
        holder.videoView.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void onCompletion() {
                Log.i(TAG, "onCompletion: " + n.getTitle());
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: " + n.getTitle());
            }

            @Override
            public void onPause() {
                // Pausing and resuming playback pauses and resumes the countdown, so paused time
                // does not count toward it.
                Log.i(TAG, "onPause: " + n.getTitle());
                if (countDownTimer != null) {
                    countDownTimer.pause();
                }
            }

            @Override
            public void onRenderingStart() {
                // The first rendered frame hides the spinner and starts the countdown; for video
                // ads this is the only place the timer starts.
                Log.i(TAG, "onRenderingStart: " + n.getTitle());
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }

            @Override
            public void onResume() {
                Log.i(TAG, "onResume: " + n.getTitle());
                if (countDownTimer != null) {
                    countDownTimer.resume();
                }
            }
        });

        // Same registration scheme as normal ads: the whole row is clickable and the refined
        // action button is the creative view.
        ArrayList<View> clickableViews = new ArrayList<>();
        ArrayList<View> creativeViews = new ArrayList<>();
        clickableViews.add(parentView);
        creativeViews.add(refinedActButton);

        n.registerViewForInteraction(parentView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                Log.i(TAG, "onADExposed: " + n.getTitle());
            }

            @Override
            public void onADExposureFailed(int reason) {
                Log.i(TAG, "onADExposureFailed: " + reason);
            }

            @Override
            public void onADStatusChanged() {
                Log.i(TAG, "onADStatusChanged: " + n.getTitle());
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: " + n.getTitle());
                // Reports the click to the host with an AdData built from an empty string.
                adCallback.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(TAG, "onAdUnionClick: " + n.getTitle());
            }
        });
        // 调用render开始播放
        if (videoView == null) {
            // Only the first video view is kept in the field. Both branches render the current
            // holder's view, since on the first call the two are the same.
            videoView = holder.videoView;
            videoView.render();
        } else {
            //继续调用render 执行播放操作
            holder.videoView.render();

        }
        return parentView;
    }

    /**
     * Looks up each child of a video row once by id; a field stays null when the layout lacks that
     * id.
     */
    public class NativeAdHolder {

        public LinearLayout appLayout;
        public TextView versionText;
        public TextView privacyText;
        public TextView functionText;
        public TextView permissionText;
        public TextView publisherText;
        public BDMarketingTextView titleView;
        public TextView descText;
        public XNativeView videoView;
        public ImageView baiduLogo;
        public ImageView adLogo;
        public ImageView iconImage;

        public NativeAdHolder(View parentView) {
            appLayout = (LinearLayout) parentView.findViewById(R.id.native_app_layout);
            versionText = (TextView) parentView.findViewById(R.id.native_version);
            privacyText = (TextView) parentView.findViewById(R.id.native_privacy);
            functionText = (TextView) parentView.findViewById(R.id.native_function);
            permissionText = (TextView) parentView.findViewById(R.id.native_permission);
            publisherText = (TextView) parentView.findViewById(R.id.native_publisher);
            titleView = (BDMarketingTextView) parentView.findViewById(R.id.native_title);
            descText = (TextView) parentView.findViewById(R.id.native_text);
            videoView = (XNativeView) parentView.findViewById(R.id.videoview);
            baiduLogo = (ImageView) parentView.findViewById(com.fun.sdk.R.id.native_baidulogo);
            adLogo = (ImageView) parentView.findViewById(com.fun.sdk.R.id.native_adlogo);
            iconImage = (ImageView) parentView.findViewById(R.id.native_icon_image);
        }
    }

    /**
     * Lets the host pause the countdown from outside; it does nothing before show2 has created a
     * timer.
     */
    public void pause5() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    /**
     * Counterpart of pause5; it does nothing before show2 has created a timer.
     */
    public void resume5() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }


    /**
     * The listener and loadingBar are set before the view builders run, because their callbacks
     * read both fields. The timer is replaced before a normal ad starts it. Any material type
     * other than VIDEO or NORMAL leaves adView null, so nothing is added and onAdShow2 is not
     * called, although layout has already been cleared.
     */
    public void show2(NativeResponse response, ViewGroup layout, AdEventListener listener) {
        this.adCallback = listener;
        layout.removeAllViews();
        this.loadingBar = new ProgressBar(layout.getContext());
        LoadingDrawable2 drawable = new LoadingDrawable2();
        // A 40 dp square used for both the drawable bounds and the spinner size.
        int barLength = DensityUtils.dp2px(40);
        drawable.setBounds(0, 0, barLength, barLength);
        drawable.setColor(layout.getContext().getResources().getColor(R.color.default_font_orange));
        loadingBar.setIndeterminateDrawable(drawable);
        FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(barLength, barLength);
        sizeParams.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(sizeParams);
        long adTime = AppConfig.adTimeout;
        // Resets the previous ad's timer before the field is pointed at a new one; after that, the
        // old instance can no longer be reached from this class.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
        // Counts down AppConfig.adTimeout with a tick every 1000 ms.
        countDownTimer = new CountDownTimerSupport(adTime, 1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by truncation: 4500 ms left gives 4.5f, which is stored as 4.
                remainingSeconds = (int) (millisUntilFinished / 1000f);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the host is told through onCountdownFinish.
                listener.onCountdownFinish(new AdData(""));
                MediaUtils.logDebug(TAG, "onFinish");
            }

            @Override
            public void onCancel() {
            }
        });
        View adView = null;
        switch (response.getMaterialType()) {
            case VIDEO:
                adView = createVideoView(layout, response);
                break;
            case NORMAL:
                adView = createNormalView(layout, response);
                // Normal ads have nothing to buffer, so the spinner is hidden and the countdown
                // starts right away.
                loadingBar.setVisibility(View.GONE);
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                break;
            default:
                break;
        }
        // The ad view is added first and the spinner after it, so the spinner is drawn on top. Its
        // FrameLayout params centre it when layout is a FrameLayout.
        if (adView != null && adView.getParent() == null) {
            listener.onAdShow2(new AdData(""));
            layout.addView(adView);
            layout.addView(loadingBar);
        }
    }

    /**
     * Stops the countdown; it does nothing if show2 has not run.
     */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

}
