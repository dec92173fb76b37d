/*
 * Builds the view for one native feed ad from the ad SDK and places it in a host container.
 * renderAd is the entry point: it stores the event listener, clears the container, prepares a
 * centered loading spinner, then picks createVideoAdView or createNormalAdView by material type
 * and adds the result with the spinner on top. Each builder inflates a layout, fills text and
 * images, routes logo, privacy, permission and function taps to the response, and registers the
 * view for exposure and click tracking. Click callbacks forward to the stored listener, so
 * renderAd must have set it first. progressButton, nativeView, adListener and loadingBar are
 * fields shared across calls.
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

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import app.util.DensityUtils;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeAdBinder {
    private final String tag = "BDHalf";
    /**
     * Assigned only in bindAppDownloadInfo; createNormalAdView reads it afterwards as the creative
     * view and on status changes, so it holds the button from the most recent ad that had app
     * info.
     */
    private CustomProgressButton progressButton;
    /**
     * Captures the first video view this binder renders; later video ads render their own view
     * without replacing it.
     */
    private XNativeView nativeView;
    /**
     * Fixed id given to the act button so that createNormalAdView can find it again, both to
     * remove an earlier one and to register it as the creative view.
     */
    private static final int buttonId = 111111111;
    /**
     * Set by renderAd; both click callbacks call onAdClick2 on it, so it must be set before the
     * user can tap an ad.
     */
    private AdEventListener adListener;
    /**
     * Recreated on each renderAd call; callbacks read the field when they fire, so they act on the
     * spinner from the latest call.
     */
    private ProgressBar loadingBar;
    private int state = 0;

    /**
     * Empty lifecycle hook; it does nothing when called, and the same holds for onStop and
     * onDestroy below.
     */
    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * Tapping the close view only logs the ad title; it neither hides nor removes the ad view.
     * Every click handler here wraps its work in the instrumentation enter/exit pair.
     */
    private void bindCloseClick(View close, final NativeResponse nativeResponse) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                Log.i(tag, "onAdClose:" + nativeResponse.getTitle());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 向shake_view_container添加摇一摇View（可选）
     */
    private void showShakeView(final RelativeLayout parent, final NativeResponse nativeResponse) {
        // 清除上一次容器中的ShakeView
        parent.removeAllViews();
        // Asks the SDK for an 80x80 shake view first; if it returns null, falls back to a slide
        // view 120 wide with wrap-content height and the argument 3. Each dismiss listener hides
        // the container with INVISIBLE, so its space in the layout is kept.
        View shakeView = nativeResponse.renderShakeView(80, 80,
                new NativeResponse.AdShakeViewListener() {
                    @Override
                    public void onDismiss() {
                        Log.i(tag, "ShakeView onDismiss()");
                        parent.setVisibility(View.INVISIBLE);
                    }
                });
        if (shakeView == null) {
            shakeView = nativeResponse.renderSlideView(120, LinearLayout.LayoutParams.WRAP_CONTENT, 3,
                    new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(tag, "SlideView onDismiss()");
                            parent.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        // Whichever view was produced is centered in a 560x360 box given in raw pixels, not dp;
        // when neither exists the container is hidden.
        if (shakeView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(560, 360);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            parent.addView(shakeView, layoutParams);

            parent.setVisibility(View.VISIBLE);

        } else {
            parent.setVisibility(View.INVISIBLE);
        }
    }

    private void hideDownloadContainer(View nativeNormalView) {
        nativeNormalView.findViewById(R.id.app_download_container).setVisibility(View.GONE);
    }

    /**
     * True only when the action type is 2 and version, publisher, privacy link and permission link
     * are all non-empty; TextUtils.isEmpty treats null and "" alike. Example: type 2 with an empty
     * publisher gives false, so the ad gets the brand-name layout with an act button.
     */
    private boolean hasAppInfo(NativeResponse nativeResponse) {
        if (nativeResponse.getAdActionType() == 2 &&
                !TextUtils.isEmpty(nativeResponse.getAppVersion())
                && !TextUtils.isEmpty(nativeResponse.getPublisher())
                && !TextUtils.isEmpty(nativeResponse.getAppPrivacyLink())
                && !TextUtils.isEmpty(nativeResponse.getAppPermissionLink())
        ) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Looks the view up by id inside the inflated row and forwards a tap to unionLogoClick on the
     * response.
     */
    private void bindLogoClick(View nativeNormalView, int id, final NativeResponse nativeResponse) {
        nativeNormalView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                nativeResponse.unionLogoClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same forwarding as bindLogoClick but for an ImageView passed in directly, as the video
     * holder already has its logos resolved.
     */
    private void bindImageClick(ImageView iamge, final NativeResponse nativeResponse) {
        iamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                nativeResponse.unionLogoClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shows the download row, fills version and publisher, routes the three link taps to the
     * response, then builds a fresh progress button and stores it in the field so
     * createNormalAdView can register it and refresh its progress.
     */
    private void bindAppDownloadInfo(View nativeNormalView, final AQuery vh, final NativeResponse nativeResponse) {
        RelativeLayout downloadLayout = (RelativeLayout) nativeNormalView.findViewById(R.id.app_download_container);
        downloadLayout.setVisibility(View.VISIBLE);

        vh.id(R.id.native_version).text("版本 " + nativeResponse.getAppVersion());

        vh.id(R.id.native_publisher).text(nativeResponse.getPublisher());
        nativeNormalView.findViewById(R.id.native_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                nativeResponse.functionClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        nativeNormalView.findViewById(R.id.native_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                nativeResponse.privacyClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        nativeNormalView.findViewById(R.id.native_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                nativeResponse.permissionClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        progressButton = new CustomProgressButton(nativeNormalView.getContext());
        progressButton.setTouchEnabled(true);
        // Converts 12 sp to pixels with rounding: at scaledDensity 3.0, 12 * 3.0 + 0.5 = 36.5,
        // cast to 36. If resources are null the size is left as the button's default.
        int fontSpSize = 12;
        if (nativeNormalView.getContext().getResources() != null) {
            DisplayMetrics dm = nativeNormalView.getContext().getResources().getDisplayMetrics();
            fontSpSize = (int) (fontSpSize * dm.scaledDensity + 0.5f);
            progressButton.setTextSize(fontSpSize);
        }

        progressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));
        progressButton.setForegroundColor(Color.parseColor("#3388FF"));
        progressButton.setBackgroundColor(Color.parseColor("#D7E6FF"));
        progressButton.bindNativeResponse(nativeResponse);

        // Button is 64x24 dp, pinned to the right edge and centered vertically in the download row
        // with an 8 dp right margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = ConvertUtils.dp2px(8);
        downloadLayout.addView(progressButton, layoutParams);
    }

    //普通样式广告
    public View createNormalAdView(ViewGroup container, NativeResponse response) {
        // The cast throws ClassCastException if the response is not an XAdNativeResponse. The row
        // is inflated with attachToRoot false, so renderAd is the one that attaches it.
        final XAdNativeResponse nativeResponse = (XAdNativeResponse) response;
        View nativeNormalView = LayoutInflater.from(container.getContext()).inflate(R.layout.feed_native_listview_ad_row, container, false);
        AbstractAQuery<AQuery> vh = new AQuery(nativeNormalView);

        // With AQuery's image(url, memCache, fileCache), the main image skips the memory cache and
        // uses the file cache; the marketing pendant below loads the same way.
        vh.id(R.id.native_main_image).image(nativeResponse.getImageUrl(), false, true);

        vh.id(R.id.native_text).text(nativeResponse.getDesc());
        vh.id(R.id.native_marketing_pendant).image(nativeResponse.getMarketingPendant(), false, true);
        BDMarketingTextView bdMarketingTextView = (BDMarketingTextView) nativeNormalView.findViewById(R.id.native_title);
        // 设置富文本的标题字体大小
        bdMarketingTextView.setTextFontSizeSp(16);

        bdMarketingTextView.setTextMaxLines(2);
        bdMarketingTextView.setEllipsize(TextUtils.TruncateAt.END);

        bdMarketingTextView.setAdData(nativeResponse, nativeResponse.getTitle());

        // Title and description are styled white and then hidden with the title label, so only the
        // image, logos, brand or download row and buttons stay visible.
        bdMarketingTextView.setTextFontColor(Color.parseColor("#ffffff"));
        vh.id(R.id.native_text).textColor(Color.parseColor("#ffffff"));
        vh.id(R.id.native_text).visibility(View.GONE);
        bdMarketingTextView.setVisibility(View.GONE);
        bdMarketingTextView.setLabelVisibility(View.GONE);

        RelativeLayout mRlOutView = (RelativeLayout) nativeNormalView.findViewById(R.id.native_outer_view);
        // Drops any act button carrying buttonId from the outer layout so the row never holds two
        // of them.
        mRlOutView.removeView(nativeNormalView.findViewById(buttonId));
        // 没有App信息的样式，不展示这部分样式
        if (!hasAppInfo(nativeResponse)) {
            vh.id(R.id.native_brand_name).text(nativeResponse.getBrandName());
            hideDownloadContainer(nativeNormalView);

            // For ads without app info a new act button gets buttonId and is placed 64x24 dp at
            // the right, below the download row that was just set to GONE.
            BDRefinedActButton act = new BDRefinedActButton(nativeNormalView.getContext());
            act.setId(buttonId);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.app_download_container);
            mRlOutView.addView(act, layoutParams);

            act.setAdData(nativeResponse);

            nativeNormalView.findViewById(R.id.native_brand_name).setVisibility(View.VISIBLE);
        } else {
            bindAppDownloadInfo(nativeNormalView, (AQuery) vh, nativeResponse);
        }

        // Both logo ids come from another package's R class; each logo loads its URL and forwards
        // taps to unionLogoClick.
        vh.id(com.fun.sdk.R.id.native_adlogo).image(nativeResponse.getAdLogoUrl());
        bindLogoClick(nativeNormalView, com.fun.sdk.R.id.native_adlogo, nativeResponse);


        vh.id(com.fun.sdk.R.id.native_baidulogo).image(nativeResponse.getBaiduLogoUrl());
        bindLogoClick(nativeNormalView, com.fun.sdk.R.id.native_baidulogo, nativeResponse);


        // The shake or slide view is only added when the container is a RelativeLayout; any other
        // type skips it.
        View shakeContainer = nativeNormalView.findViewById(R.id.shake_view_container);
        if (shakeContainer instanceof RelativeLayout) {
            showShakeView((RelativeLayout) shakeContainer, nativeResponse);
        }
        bindCloseClick(nativeNormalView.findViewById(com.cyvenor.ssp.R.id.close), nativeResponse);

        // 将view注册到nativeResponse

        List<View> clickableViews = new ArrayList<View>();
        // The whole row counts as clickable, while the single creative view is the download or act
        // button.
        clickableViews.add(nativeNormalView);

        List<View> creativeViews = new ArrayList<View>();
        // creativeViews holds the download progress button for app ads, or the act button otherwise.
        creativeViews.add(hasAppInfo(nativeResponse) ? progressButton : nativeNormalView.findViewById(buttonId));

        // Registration ties exposure and click reporting to the row; the callbacks below only log,
        // except for status changes and clicks.
        nativeResponse.registerViewForInteraction(nativeNormalView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {

            @Override
            public void onADExposed() {
                Log.i(tag, "onADExposed:" + nativeResponse.getTitle() + ", actionType = " + nativeResponse.getAdActionType());
            }

            @Override
            public void onADExposureFailed(int reason) {
                // 广告未曝光回调
                Log.i(tag, "onADExposureFailed: " + reason);
            }

            @Override
            public void onADStatusChanged() {
                // Refreshes whichever progress button the field holds when the callback fires.
                if (nativeResponse != null && progressButton != null) {
                    progressButton.setProgress();
                }
            }

            @Override
            public void onAdClick() {
                Log.i(tag, "onAdClick:" + nativeResponse.getTitle());

                // Shows a toast only for ads that need an app download, then reports the click to
                // the listener with AdData built from an empty string.
                if (nativeResponse.isNeedDownloadApp()) {
                    Toast.makeText(nativeNormalView.getContext(), "开始下载，可长按下载按钮取消下载", Toast.LENGTH_LONG).show();
                }

                adListener.onAdClick2(new AdData(""));

            }

            @Override
            public void onAdUnionClick() {
                Log.i(tag, "onADUnionClick");
            }
        });

        // Every download-window and privacy callback for the normal layout only logs.
        nativeResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {

            @Override
            public void onADPrivacyClick() {
                Log.i(tag, "onADPrivacyClick");
            }

            @Override
            public void onADFunctionClick() {
                Log.i(tag, "onADFunctionClick");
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
            public void adDownloadWindowShow() {
                Log.e(tag, "AdDownloadWindowShow");
            }

            @Override
            public void adDownloadWindowClose() {
                Log.e(tag, "adDownloadWindowClose");
            }

        });

        return nativeNormalView;
    }



    /**
     * Inflated with a null parent, so layout_ attributes on the layout's root are not applied
     * until a container adds it. The SDK progress bar is styled as a 1 dp gray line on black.
     */
    public View createVideoAdView(ViewGroup container, final NativeResponse response) {
        final XAdNativeResponse nativeResponse = (XAdNativeResponse) response;
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.feed_native_video, null);
        VideoViewHolder vh = new VideoViewHolder(itemView);
        vh.videoView.setShowProgress(true);
        vh.videoView.setProgressBarColor(Color.GRAY);
        vh.videoView.setProgressBackgroundColor(Color.BLACK);
        vh.videoView.setProgressHeightInDp(1);


        // Stores the holder as the view's tag so it can be read back from the view later.
        itemView.setTag(vh);

        AbstractAQuery<AQuery> viewHolder = new AQuery(itemView);
        viewHolder.id(vh.baiduLogo).image(response.getBaiduLogoUrl());

        vh.descText.setText(response.getTitle());
        vh.descText.setTextColor(Color.parseColor("#ffffff"));
        vh.descText.setVisibility(View.GONE);
        viewHolder.id(vh.baiduLogo).image(response.getBaiduLogoUrl());
        bindImageClick(vh.baiduLogo, response);

        viewHolder.id(vh.adLogo).image(response.getAdLogoUrl());
        bindImageClick(vh.adLogo, response);

        // Binds the response to the video view, which plays muted and with the SDK's download
        // frame enabled; the view click listener below only logs.
        vh.videoView.setNativeItem(response);

        vh.videoView.setUseDownloadFrame(true);
        vh.videoView.setVideoMute(true);
        vh.videoView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView xNativeView) {
                Log.e(tag, "当前播放的视频组件是=" + xNativeView);
            }
        });

        // The act button comes from the layout here, unlike the normal layout, and becomes the
        // single creative view.
        BDRefinedActButton act = itemView.findViewById(R.id.native_refinedbtn);
        act.setAdData(response);

        // Tapping the exit image only runs the instrumentation pair; it does not dismiss the ad.
        ImageView exitImage = itemView.findViewById(R.id.ad_exit);
        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // For app ads, fills publisher and version and routes the three links to the response. The
        // download-window listener pauses the video while that window shows and resumes it on
        // close, so playback does not run behind it.
        if (hasAppInfo(response)) {
            vh.publisherText.setText(response.getPublisher());
            vh.versionText.setText("版本 " + response.getAppVersion());
            vh.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    response.privacyClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            vh.permissionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    response.permissionClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            vh.functionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    response.functionClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            XNativeView videoView = vh.videoView;
            response.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {

                @Override
                public void onADPrivacyClick() {
                    Log.i(tag, "onADPrivacyClick: " + response.getTitle());
                }

                @Override
                public void onADFunctionClick() {
                    Log.i(tag, "onADFunctionClick: " + response.getTitle());
                }

                @Override
                public void onADPermissionShow() {
                    Log.i(tag, "onADPermissionShow: " + response.getTitle());
                }

                @Override
                public void onADPermissionClose() {
                    Log.i(tag, "onADPermissionClose: " + response.getTitle());
                }

                @Override
                public void adDownloadWindowShow() {
                    Log.i(tag, "adDownloadWindowShow: ");
                    videoView.pause();
                }

                @Override
                public void adDownloadWindowClose() {
                    Log.i(tag, "adDownloadWindowClose: ");
                    videoView.resume();
                }
            });
        }

        // Video events only log, except rendering start, which hides the spinner added by renderAd
        // so it disappears once frames appear.
        vh.videoView.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void onCompletion() {
                Log.i(tag, "onCompletion: " + response.getTitle());
            }

            @Override
            public void onResume() {
                Log.i(tag, "onResume: " + response.getTitle());
            }

            @Override
            public void onPause() {
                Log.i(tag, "onPause: " + response.getTitle());
            }

            @Override
            public void onError() {
                Log.i(tag, "onError: " + response.getTitle());
            }

            @Override
            public void onRenderingStart() {
                Log.i(tag, "onRenderingStart: " + response.getTitle());
                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);
            }
        });
        List<View> clickableViews = new ArrayList<View>();
        List<View> creativeViews = new ArrayList<View>();

        clickableViews.add(itemView);
        creativeViews.add(act);

        // Clicks report to the listener with AdData built from an empty string; the other
        // callbacks only log.
        response.registerViewForInteraction(itemView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {

            @Override
            public void onADExposed() {
                Log.i(tag, "onADExposed: " + response.getTitle());
            }

            @Override
            public void onADExposureFailed(int errorCode) {
                Log.i(tag, "onADExposureFailed: " + errorCode);
            }

            @Override
            public void onAdClick() {
                Log.i(tag, "onAdClick: " + response.getTitle());
                adListener.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(tag, "onAdUnionClick: " + response.getTitle());
            }


            @Override
            public void onADStatusChanged() {
                Log.i(tag, "onADStatusChanged: " + response.getTitle());
            }
        });


        // Both branches call render on this ad's video view; the first branch also saves it in
        // nativeView, which stays set for later calls.
        if (null == nativeView) {
            nativeView = vh.videoView;
            nativeView.render();
        } else {
            vh.videoView.render();
        }

        return itemView;
    }


    /**
     * Clears the container, then builds a square spinner from a ThreeBounce drawable 40 dp on each
     * side, tinted from resources and centered through FrameLayout params.
     */
    public void renderAd(NativeResponse nativeResponse, ViewGroup container, AdEventListener listener) {
        this.adListener = listener;
        container.removeAllViews();
        loadingBar = new ProgressBar(container.getContext());
        ThreeBounce x = new ThreeBounce();
        int dp160 = DensityUtils.dpToPx(40f);
        x.setBounds(0, 0, dp160, dp160);
        x.setColor(container.getContext().getResources().getColor(R.color.default_font_orange));
        loadingBar.setIndeterminateDrawable(x);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp160, dp160);
        layoutParams.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(layoutParams);

        View nativeAdView = null;
        // Only VIDEO and NORMAL build a view; any other material type leaves it null, so the
        // container is left empty and no show event is sent.
        switch (nativeResponse.getMaterialType()) {
            case VIDEO:
                nativeAdView = createVideoAdView(container, nativeResponse);
                break;
            case NORMAL:
                nativeAdView = createNormalAdView(container, nativeResponse);
                // Normal ads have no rendering-start event, so the spinner is hidden at once;
                // video ads hide it later in onRenderingStart.
                loadingBar.setVisibility(View.GONE);
                break;
        }
        if (nativeAdView != null) {
            // Both builders return views with no parent, so this check passes for them. The show
            // event fires before the view is added, and the spinner is added last so it draws over
            // the ad.
            if (nativeAdView.getParent() == null) {
                listener.onAdShow2(new AdData(""));
                container.addView(nativeAdView);
                container.addView(loadingBar);
            }
        }
    }

    /**
     * Resolves each video-layout view once in the constructor; findViewById gives null for any id
     * the inflated layout lacks.
     */
    public class VideoViewHolder {

        public LinearLayout appLayout;//应用下载
        public TextView versionText;//版本
        public TextView privacyText;
        public TextView permissionText;
        public TextView functionText;
        public TextView publisherText;
        public BDMarketingTextView titleView;
        public XNativeView videoView;
        public TextView descText;
        public ImageView baiduLogo;
        public ImageView adLogo;
        public ImageView iconImage;

        public VideoViewHolder(View itemView) {
            appLayout = (LinearLayout) itemView.findViewById(R.id.native_app_layout);
            versionText = (TextView) itemView.findViewById(R.id.native_version);
            privacyText = (TextView) itemView.findViewById(R.id.native_privacy);
            functionText = (TextView) itemView.findViewById(R.id.native_function);
            permissionText = (TextView) itemView.findViewById(R.id.native_permission);
            publisherText = (TextView) itemView.findViewById(R.id.native_publisher);
            titleView = (BDMarketingTextView) itemView.findViewById(R.id.native_title);
            descText = (TextView) itemView.findViewById(R.id.native_text);
            videoView = (XNativeView) itemView.findViewById(R.id.videoview);
            baiduLogo = itemView.findViewById(com.fun.sdk.R.id.native_baidulogo);
            adLogo = itemView.findViewById(com.fun.sdk.R.id.native_adlogo);
            iconImage = itemView.findViewById(R.id.native_icon_image);
        }
    }
}
