/*
 * Builds native feed ad views from an ad SDK response and binds them into a host container. bindAd
 * is the entry point: it stores the response and listener, clears the container, and creates a
 * loading spinner. It then calls createVideoView or createNormalView by material type and adds the
 * returned view followed by the spinner. Each builder inflates a layout, fills texts and images,
 * and wires logo, close and download-disclosure taps. It then registers the root with the SDK so
 * exposure and click callbacks reach the shared adListener. Fields carry state across calls: the
 * listener, the current response, the spinner that video rendering hides, and the download
 * progress button that status changes refresh.
 */
package app.ad.feed;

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
import com.androidquery.AbstractAQuery;

import app.util.DensityUtils;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;
import java.util.List;

public class FeedAdRenderer {

    private final String LOG_TAG = "BDHalf";
    private int status = 0;
    /**
     * Set to the first video view that createVideoView builds, and only assigned while it is still
     * null.
     */
    private XNativeView nativeView;
    /**
     * Progress button for the most recent download-style normal ad, or null. It is read later by
     * the SDK status callback, not only during view building.
     */
    private CustomProgressButton progressButton;
    /**
     * Id given to the action button that is created for non-download normal ads, so
     * createNormalView can find that button again with findViewById when it builds the custom view
     * list.
     */
    private static final int BUTTON_VIEW_ID = 111111111;
    /**
     * Response that bindAd renders. A null argument to bindAd keeps the previous value, so an
     * earlier bindAd call or setNativeResponse must have set it first.
     */
    private NativeResponse nativeResponse ;
    /**
     * Spinner created anew on each bindAd call. Normal ads hide it at once, and the video listener
     * hides it at the first rendered frame.
     */
    private ProgressBar progressBar;

    /**
     * Receives exposure, click and close events. It must be set before the SDK or the close button
     * fire, because every callback calls it without a null check.
     */
    private AdEventListener adListener;

    /**
     * Close taps are reported through onAdReady with an AdData built from an empty string. The ad
     * view is not removed here.
     */
    private void bindCloseClick(View closeView, NativeResponse ad) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(LOG_TAG, "onAdClose:" + ad.getTitle());
                adListener.onAdReady(new AdData(""));
            }
        });
    }

    /**
     * Fills the container with a shake prompt and falls back to a slide prompt when the SDK
     * returns no shake view. If neither is available the container is made invisible. Dismissing
     * either prompt also sets INVISIBLE, which keeps its layout space, whereas GONE would collapse
     * it.
     */
    private void addShakeView(final RelativeLayout shake, NativeResponse ad) {
        // 首先清空已有视图
        shake.removeAllViews();
        // 动态添加摇一摇按钮
        View shakeView = ad.renderShakeView(80, 80,
                new NativeResponse.AdShakeViewListener() {
                    @Override
                    public void onDismiss() {
                        Log.i(LOG_TAG, "ShakeView onDismiss()");
                        // 隐藏视图
                        shake.setVisibility(View.INVISIBLE);
                    }
                });

        // 如果摇一摇失败了，对应初始化滑动的手势动画
        if (shakeView == null) {
            // 传入宽高
            shakeView = ad.renderSlideView(120, ViewGroup.LayoutParams.WRAP_CONTENT, 3,
                    new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(LOG_TAG, "SlideView onDismiss()");
                            // 隐藏视图
                            shake.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        // 将摇一摇或滑动提示添加到布局中
        if (shakeView != null) {
            // Whichever prompt was rendered is placed at a fixed 560 by 360 pixel size and
            // centered, regardless of the sizes requested from the SDK above.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(560, 360);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            shake.addView(shakeView, params);
            shake.setVisibility(View.VISIBLE);

        } else {
            shake.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses GONE so the non-download layout reclaims the space of the download block.
     */
    private void hideDownloadContainer(View v) {
        v.findViewById(R.id.app_download_container).setVisibility(View.GONE);
    }

    /**
     * Treats an ad as an app download only when its action type is 2 and all four disclosure
     * strings are non-empty. For example, action type 2 with an empty privacy link returns false,
     * so the ad gets the plain action button instead of download info.
     */
    private boolean isAppDownloadAd(NativeResponse ad) {
        return ad.getAdActionType() == 2
                && !TextUtils.isEmpty(ad.getAppVersion())
                && !TextUtils.isEmpty(ad.getPublisher())
                && !TextUtils.isEmpty(ad.getAppPrivacyLink())
                && !TextUtils.isEmpty(ad.getAppPermissionLink());
    }

    /**
     * Looks the logo up inside rootView by id and forwards taps to the SDK union logo handler. The
     * id must be present in rootView's layout.
     */
    private void bindUnionLogoClick(View rootView, int viewId, NativeResponse ad) {
        View logo = rootView.findViewById(viewId);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.unionLogoClick();
            }
        });
    }


    /**
     * Same tap handling as bindUnionLogoClick, but for a logo view already in hand, as the video
     * holder supplies.
     */
    private void bindLogoClick(ImageView logo, NativeResponse ad) {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.unionLogoClick();
            }
        });
    }

    /**
     * This is where progressButton gets its button, and createNormalView clears the field for a
     * non-download ad. onADStatusChanged and the custom view list in createNormalView read the
     * field, not a local.
     */
    private void bindAppDownloadInfo(final View rootView, AQuery viewBinder, final NativeResponse ad) {
        RelativeLayout appDownloadRootView = rootView.findViewById(R.id.app_download_container);
        // The download container is shown only on this path; the non-download branch of
        // createNormalView hides it instead.
        appDownloadRootView.setVisibility(View.VISIBLE);
        viewBinder.id(R.id.native_version).text("版本 " + ad.getAppVersion());
        viewBinder.id(R.id.native_publisher).text(ad.getPublisher());
        // Each disclosure link forwards its tap to the matching SDK method.
        rootView.findViewById(R.id.native_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.functionClick();
            }
        });
        rootView.findViewById(R.id.native_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.privacyClick();
            }
        });
        rootView.findViewById(R.id.native_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.permissionClick();
            }
        });

        // A new button is built on every call and stored in the field, so the status callback
        // registered later can update its progress.
        progressButton = new CustomProgressButton(rootView.getContext());
        progressButton.setTouchEnabled(true);
        if (rootView.getContext().getResources() != null) {
            float scaledDensity = rootView.getContext().getResources().getDisplayMetrics().scaledDensity;
            // Converts 12 scaled pixels to a rounded pixel size. With scaledDensity 3.0 this gives
            // 36.5, which the cast truncates to 36.
            int dpi = (int) (12 * scaledDensity + 0.5f);
            progressButton.setTextSize(dpi);
        }
        progressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));
        progressButton.setForegroundColor(Color.parseColor("#3388FF"));
        progressButton.setBackgroundColor(Color.parseColor("#D7E6FF"));
        // Links the button to this ad's response; the status callback later calls setProgress on
        // it.
        progressButton.bindNativeResponse(ad);

        // Sized 64 by 24 dp, pinned to the right edge, vertically centered, with an 8 dp right
        // margin inside the download container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = ConvertUtils.dp2px(8);
        appDownloadRootView.addView(progressButton, layoutParams);
    }

    /**
     * Builds the image-and-text ad view. The response is cast to XAdNativeResponse, so a response
     * of another class throws ClassCastException. The layout is inflated without attaching, which
     * leaves attachment to bindAd.
     */
    public View createNormalView(final ViewGroup adContainer, final NativeResponse ad) {

        final XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) ad;

        // 创建一个根视图，这个根视图将包含广告内容的展示view和广告标识符
        View rootView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.feed_native_details_ad, adContainer, false);

        AQuery viewBinder = new AQuery(rootView);
        // AQuery image with memCache false and fileCache true, so images are cached on disk only.
        viewBinder.id(R.id.native_main_image).image(xAdNativeResponse.getImageUrl(), false, true);
        viewBinder.id(R.id.native_text).text(xAdNativeResponse.getDesc());
        viewBinder.id(R.id.native_marketing_pendant).image(xAdNativeResponse.getMarketingPendant(), false, true);

        BDMarketingTextView titleView = rootView.findViewById(R.id.native_title);
        titleView.setTextFontSizeSp(16);
        titleView.setTextMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setAdData(xAdNativeResponse, xAdNativeResponse.getTitle());
        titleView.setTextFontColor(Color.parseColor("#333333"));
        viewBinder.id(R.id.native_text).textColor(Color.parseColor("#333333"));



        // The marketing label shows only when both the icon URL and the description are non-empty;
        // if either is missing the label is GONE.
        if (!TextUtils.isEmpty(xAdNativeResponse.getMarketingICONUrl())
                && !TextUtils.isEmpty(xAdNativeResponse.getMarketingDesc())) {
            titleView.setLabelVisibility(View.VISIBLE);
        } else {
            titleView.setLabelVisibility(View.GONE);
        }

        RelativeLayout ad_main_layout = rootView.findViewById(R.id.native_outer_view);
        // 移除点击视图
        View clickView = rootView.findViewById(this.BUTTON_VIEW_ID);
        // Clears any view already holding BUTTON_VIEW_ID under the outer layout before the branch
        // below may add a new one with that id.
        ad_main_layout.removeView(clickView);

        // Download ads get the disclosure block and progress button; other ads get a
        // BDRefinedActButton. The brand name view ends up hidden on both paths.
        if (isAppDownloadAd(xAdNativeResponse)) {
            viewBinder.id(com.fun.sdk.R.id.app_name).text(xAdNativeResponse.getBrandName());
            this.bindAppDownloadInfo(rootView, viewBinder,xAdNativeResponse);
            rootView.findViewById(R.id.native_brand_name).setVisibility(View.GONE);
        } else {
            viewBinder.id(R.id.native_brand_name).text(xAdNativeResponse.getBrandName());
            hideDownloadContainer(rootView);
            // Reset so that neither the custom view list below nor the status callback uses a
            // progress button left over from an earlier download ad.
            progressButton = null;
            // 创建一个点击按钮
            BDRefinedActButton actbtn = new BDRefinedActButton(rootView.getContext());
            actbtn.setId(this.BUTTON_VIEW_ID);

            // 创建一个布局参数用于设置按钮的位置
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Placed at the right edge below the download container, which is GONE on this path.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.app_download_container);
            ad_main_layout.addView(actbtn, layoutParams);
            actbtn.setAdData(xAdNativeResponse);
            rootView.findViewById(R.id.native_brand_name).setVisibility(View.GONE);
        }

        viewBinder.id(com.fun.sdk.R.id.native_adlogo).image(xAdNativeResponse.getAdLogoUrl(), false, true);
        // Both logos load their images and forward taps to the union logo handler.
        bindUnionLogoClick(rootView, com.fun.sdk.R.id.native_adlogo, xAdNativeResponse);
        viewBinder.id(com.fun.sdk.R.id.native_baidulogo).image(xAdNativeResponse.getBaiduLogoUrl(), false, true);
        bindUnionLogoClick(rootView, com.fun.sdk.R.id.native_baidulogo, xAdNativeResponse);

        // 摇一摇
        View view = rootView.findViewById(R.id.shake_view_container);
        // The instanceof check skips the shake prompt when findViewById returns null or a view
        // that is not a RelativeLayout.
        if (view instanceof RelativeLayout) {
            RelativeLayout ad_shake_view_container = (RelativeLayout) view;
            addShakeView(ad_shake_view_container, xAdNativeResponse);
        }

        // 关闭按钮
        View ad_close = rootView.findViewById(com.cyvenor.ssp.R.id.close);
        this.bindCloseClick(ad_close, xAdNativeResponse);

        // 注册广告
        // rootView 将作为点击区域
        List<View> clickViewList = new ArrayList<>();
        // The whole root counts as the general click area; the custom list below holds only the
        // action button.
        clickViewList.add(rootView);
        // 一般会添加 Button 为自定义区域
        List<View> customViewList = new ArrayList<>();
        // Picks the progress button for download ads, otherwise the action button found by
        // BUTTON_VIEW_ID. Because the field was reset above, the choice follows this ad.
        customViewList.add(progressButton != null ? progressButton : rootView.findViewById(this.BUTTON_VIEW_ID));
        xAdNativeResponse.registerViewForInteraction(rootView, clickViewList, customViewList, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {


                // Exposure is reported with an AdData built from an empty string, so no ad details
                // reach the listener.
                adListener.onAdShow2(new AdData(""));
                Log.i(LOG_TAG, "onADExposed:" + xAdNativeResponse.getTitle() + ", actionType = " + xAdNativeResponse.getAdActionType());
            }

            @Override
            public void onADExposureFailed(int i) {
                Log.i(LOG_TAG, "onADExposureFailed: " + i);
            }

            @Override
            public void onADStatusChanged() {
                // 非下载类广告不创建进度按钮
                if (progressButton != null) {
                    // Reads the field when the callback fires, so it refreshes whichever button
                    // the latest createNormalView call left there.
                    progressButton.setProgress();
                }
            }

            @Override
            public void onAdClick() {
                Log.i(LOG_TAG, "onAdClick:" + xAdNativeResponse.getTitle());
                // Only ads that need an app download show the toast, which says the download has
                // started and that a long press on the download button cancels it.
                if (xAdNativeResponse.isNeedDownloadApp()) {
                    Toast.makeText(rootView.getContext(), "开始下载，可长按下载按钮取消下载", Toast.LENGTH_LONG).show();
                }

                adListener.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(LOG_TAG, "onADUnionClick");
            }
        });

        // For normal ads the download window and disclosure callbacks are only logged; no state
        // changes.
        xAdNativeResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
            @Override
            public void adDownloadWindowClose() {
                Log.e(LOG_TAG, "adDownloadWindowClose");
            }

            @Override
            public void adDownloadWindowShow() {
                Log.e(LOG_TAG, "AdDownloadWindowShow");
            }

            @Override
            public void onADPrivacyClick() {
                Log.i(LOG_TAG, "onADPrivacyClick");
            }

            @Override
            public void onADFunctionClick() {
                Log.i(LOG_TAG, "onADFunctionClick");
            }

            @Override
            public void onADPermissionShow() {
                Log.i(LOG_TAG, "onADPermissionShow");
            }

            @Override
            public void onADPermissionClose() {
                Log.i(LOG_TAG, "onADPermissionClose");
            }
        });

        // Returned unattached; bindAd adds it to the container.
        return rootView;
    }

    /**
     * Builds the video ad view: inflates the video layout with no parent, caches its children in a
     * ViewHolder, and binds texts, logos and the action button. It configures a muted player with
     * a 1 dp gray progress line, adds download disclosure when the ad qualifies, registers
     * interaction and starts rendering.
     */
    public View createVideoView(ViewGroup adContainer, NativeResponse nativeResponse) {

        final XAdNativeResponse ad = (XAdNativeResponse) nativeResponse;

        View rootView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.feed_details_native_video, null);

        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.videoView.setShowProgress(true);
        viewHolder.videoView.setProgressBarColor(Color.GRAY);
        viewHolder.videoView.setProgressBackgroundColor(Color.BLACK);
        viewHolder.videoView.setProgressHeightInDp(1);

        // Stores the holder on the root, so code holding the view can reach its children without
        // new lookups.
        rootView.setTag(viewHolder);
        AbstractAQuery<AQuery> binder = new AQuery(rootView);

        // 视频组件区各个元素
        binder.id(viewHolder.baiduLogo).image(nativeResponse.getBaiduLogoUrl());
        viewHolder.descText.setText(nativeResponse.getTitle());
        viewHolder.descText.setTextColor(Color.parseColor("#333333"));

        binder.id(viewHolder.baiduLogo)
                .image(nativeResponse.getBaiduLogoUrl())
        ;
        bindLogoClick(viewHolder.baiduLogo, nativeResponse);

        binder.id(viewHolder.adLogo).image(nativeResponse.getAdLogoUrl());
        bindLogoClick(viewHolder.adLogo, nativeResponse);


        // The player receives the response here, but render is called only at the end, after every
        // listener below is attached.
        viewHolder.videoView.setNativeItem(nativeResponse);

        viewHolder.videoView.setUseDownloadFrame(true);
        // 设置视频播放器静音
        viewHolder.videoView.setVideoMute(true);
        viewHolder.videoView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView nativeView) {
                Log.e(LOG_TAG, "当前播放的视频组件是=" + nativeView);
            }
        });
        final View refinedActBtn = rootView.findViewById(R.id.native_refinedbtn);
        // The view with this id is cast to BDRefinedActButton; the same view is registered below
        // as the creative area.
        BDRefinedActButton refinedActBtn1 = (BDRefinedActButton) refinedActBtn;
        refinedActBtn1.setAdData(nativeResponse);


        ImageView adExit = rootView.findViewById(R.id.ad_exit);
        adExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        if (this.isAppDownloadAd(nativeResponse)) {
            // 增加下载素材文本
            viewHolder.appLayout.setVisibility(View.VISIBLE);
            viewHolder.publisherText.setText(nativeResponse.getPublisher());
            viewHolder.versionText.setText("版本 " + nativeResponse.getAppVersion());

            viewHolder.privacyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeResponse.privacyClick();
                }
            });
            viewHolder.permissionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeResponse.permissionClick();
                }
            });
            viewHolder.functionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeResponse.functionClick();
                }
            });
            // Captures the player in a final local so the window callbacks can pause playback
            // while the download window shows and resume it on close.
            final XNativeView videoViewRef = viewHolder.videoView;
            nativeResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
                @Override
                public void adDownloadWindowClose() {
                    Log.i(LOG_TAG, "adDownloadWindowClose: ");
                    videoViewRef.resume();
                }

                @Override
                public void adDownloadWindowShow() {
                    Log.i(LOG_TAG, "adDownloadWindowShow: ");
                    videoViewRef.pause();
                }

                @Override
                public void onADPrivacyClick() {
                    Log.i(LOG_TAG, "onADPrivacyClick: " + nativeResponse.getTitle());
                }

                @Override
                public void onADFunctionClick() {
                    Log.i(LOG_TAG, "onADFunctionClick: " + nativeResponse.getTitle());
                }

                @Override
                public void onADPermissionShow() {
                    Log.i(LOG_TAG, "onADPermissionShow: " + nativeResponse.getTitle());
                }

                @Override
                public void onADPermissionClose() {
                    Log.i(LOG_TAG, "onADPermissionClose: " + nativeResponse.getTitle());
                }
            });
        }

        viewHolder.videoView.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void onCompletion() {
                Log.i(LOG_TAG, "onCompletion: " + nativeResponse.getTitle());
            }

            @Override
            public void onError() {
                Log.i(LOG_TAG, "onError: " + nativeResponse.getTitle());
            }

            @Override
            public void onPause() {
                Log.i(LOG_TAG, "onPause: " + nativeResponse.getTitle());
            }

            @Override
            public void onRenderingStart() {
                Log.i(LOG_TAG, "onRenderingStart: " + nativeResponse.getTitle());
                // Hides the spinner from bindAd at the first rendered frame. The null check covers
                // a call made before any bindAd.
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResume() {
                Log.i(LOG_TAG, "onResume: " + nativeResponse.getTitle());
            }
        });

        // 视频组件可点击区域；
        List<View> clickableViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();

        clickableViews.add(rootView);
        // Root is the general click area and the action button is the creative area passed to the
        // SDK.
        creativeViews.add(refinedActBtn);

        View ad_close = rootView.findViewById(com.cyvenor.ssp.R.id.close);
        this.bindCloseClick(ad_close, ad);

        nativeResponse.registerViewForInteraction(rootView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                Log.i(LOG_TAG, "onADExposed: " + nativeResponse.getTitle());
                adListener.onAdShow2(new AdData(""));
            }

            @Override
            public void onADExposureFailed(int i) {
                Log.i(LOG_TAG, "onADExposureFailed: " + i);
            }

            @Override
            public void onADStatusChanged() {

                Log.i(LOG_TAG, "onADStatusChanged: " + nativeResponse.getTitle());
            }

            @Override
            public void onAdClick() {

                Log.i(LOG_TAG, "onAdClick: " + nativeResponse.getTitle());

                adListener.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(LOG_TAG, "onAdUnionClick: " + nativeResponse.getTitle());
            }
        });

        // The first video view is kept in nativeView; each call renders its own player on either
        // branch.
        if (nativeView == null) {
            this.nativeView = viewHolder.videoView;
            viewHolder.videoView.render();
        } else {
            viewHolder.videoView.render();
        }
        return rootView;
    }


    public void setNativeResponse(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Entry point. A non-null listener or response replaces the stored one, and null keeps the
     * earlier value. For example, a NORMAL ad hides the new spinner at once, while a VIDEO ad
     * leaves it visible until onRenderingStart.
     */
    public void bindAd(NativeResponse resp, ViewGroup adContainer, AdEventListener adListener) {
        View view =null;
        if (adListener != null) {
            this.adListener = adListener;
        }
        if (resp != null) {
            this.nativeResponse = resp;
        }


        // Removes the previous ad and spinner before anything new is built.
        adContainer.removeAllViews();
        progressBar = new ProgressBar(adContainer.getContext());
        ThreeBounce mReloadLoadingDrawable = new ThreeBounce();
        int m40 = DensityUtils.dipToPx(40);
        mReloadLoadingDrawable.setBounds(0, 0, m40, m40);
        mReloadLoadingDrawable.setColor(adContainer.getContext().getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(mReloadLoadingDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(m40, m40);
        layoutParams.gravity = Gravity.CENTER;
        // Center gravity in FrameLayout params applies only when adContainer lays out its children
        // as a FrameLayout.
        progressBar.setLayoutParams(layoutParams);
        // Material types other than VIDEO and NORMAL leave view null, so the container stays empty
        // after the clear above.
        switch (this.nativeResponse.getMaterialType()) {
            case VIDEO:
                view = createVideoView(adContainer, this.nativeResponse);
                break;

            case NORMAL:
                view = createNormalView(adContainer, this.nativeResponse);
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;

        }
        // Both builders return an unattached view, so the parent check passes. The spinner is
        // added after the ad view so that, in a FrameLayout, it is drawn on top.
        if (view != null && view.getParent() == null) {
            adContainer.addView(view);
            adContainer.addView(progressBar);
        }
    }

    public void onPause3() {
    }

    public void onResume3() {
    }

    public void onDestroy() {
    }

    /**
     * Holds the video layout's child views, looked up once in the constructor; any id missing from
     * the layout leaves its field null.
     */
    public class ViewHolder {


        public LinearLayout appLayout;
        public TextView versionText;
        public TextView privacyView;
        public TextView functionView;
        public TextView permissionView;
        public TextView publisherText;
        public BDMarketingTextView titleView;
        public TextView descText;
        public ImageView iconImage;
        public ImageView baiduLogo;
        public ImageView adLogo;
        public XNativeView videoView;

        public ViewHolder(View rootView) {


            appLayout = rootView.findViewById(R.id.native_app_layout);
            versionText = rootView.findViewById(R.id.native_version);
            privacyView = rootView.findViewById(R.id.native_privacy);
            functionView = rootView.findViewById(R.id.native_function);
            permissionView = rootView.findViewById(R.id.native_permission);
            publisherText = rootView.findViewById(R.id.native_publisher);
            titleView = rootView.findViewById(R.id.native_title);
            descText = rootView.findViewById(R.id.native_text);



            videoView = rootView.findViewById(R.id.videoview);
            baiduLogo = rootView.findViewById(com.fun.sdk.R.id.native_baidulogo);
            adLogo = rootView.findViewById(com.fun.sdk.R.id.native_adlogo);
            iconImage = rootView.findViewById(R.id.native_icon_image);
        }
    }

}
