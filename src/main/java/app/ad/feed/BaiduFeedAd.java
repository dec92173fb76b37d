/*
 * Builds a Baidu native feed ad view from a NativeResponse and places it in a caller's container,
 * together with a loading spinner and a close icon. bindAd is the entry point: it stores the
 * callback and spinner in fields and then calls createVideoView or createNormalView, depending on
 * the material type. Each of those inflates a layout, fills it with the ad's assets, adds logo and
 * action buttons, and registers the view with the SDK for clicks and exposure. Their listeners
 * report events through the stored callback and read the shared progressButton and progressBar
 * fields when they fire, so a later bindAd changes what an earlier ad's listeners touch.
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

import app.ad.halfnative.BannerAdProvider2;
import com.androidquery.AQuery;
import app.drawable.LoadingDrawable2;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduFeedAd {
    /**
     * Used only as the log tag for every message this class writes.
     */
    private final String platform = "BDHalf";
    private int adActionType = 0;
    /**
     * Set by bindDownloadInfo on each call. createNormalView registers it as the creative view for
     * download ads, and the status-change listener refreshes it. It stays null until a download ad
     * has been bound.
     */
    private CustomProgressButton progressButton;
    /**
     * Holds the first video view rendered by createVideoView. Later video views are rendered
     * without replacing it.
     */
    private XNativeView nativeView;
    /**
     * Id given to the action button that createNormalView adds at runtime, so the same id can
     * remove an earlier button and look up the new one for registration.
     */
    private static final int PLACEHOLDER_ID = 111111111;
    public BaiduFeedAd() {
    }

    /**
     * Looks up the video layout's widgets once by id, so createVideoView can fill them and store
     * them as the view's tag. A field is null when the inflated layout lacks that id.
     */
    public class AdViewHolder {
        public LinearLayout appLayout;
        public TextView versionText;
        public TextView privacyText;
        public TextView functionText;
        public TextView permissionText;
        public TextView publisherText;
        public BDMarketingTextView titleView;
        public TextView descText;
        public ImageView baiduLogo;
        public ImageView adLogo;
        public ImageView iconImage;
        public XNativeView videoView;

        public AdViewHolder(View view) {
            appLayout = view.findViewById(R.id.native_app_layout);
            versionText = view.findViewById(R.id.native_version);
            privacyText = view.findViewById(R.id.native_privacy);
            functionText = view.findViewById(R.id.native_function);
            permissionText = view.findViewById(R.id.native_permission);
            publisherText = view.findViewById(R.id.native_publisher);
            titleView = view.findViewById(R.id.native_title);
            descText = view.findViewById(R.id.native_text);
            videoView = view.findViewById(R.id.videoview);
            baiduLogo = view.findViewById(com.fun.sdk.R.id.native_baidulogo);
            adLogo = view.findViewById(com.fun.sdk.R.id.native_adlogo);
            iconImage = view.findViewById(R.id.native_icon_image);
        }
    }

    /**
     * Only logs the ad title on a click. It does not remove the ad; bindAd's own close icon does
     * that.
     */
    private void bindCloseListener(View view, final NativeResponse response) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(platform, "onAdClose:" + response.getTitle());
            }
        });
    }

    /**
     * Replaces the layout's children with the SDK's shake view, or with a slide view when no shake
     * view is returned. The result is centred at 560x360 pixels. The layout stays INVISIBLE,
     * keeping its space, when neither view is available or after the shown view is dismissed.
     */
    private void renderShakeOrSlide(final RelativeLayout layout, final NativeResponse response) {
        layout.removeAllViews();
        View view = response.renderShakeView(80, 80, new NativeResponse.AdShakeViewListener() {
            @Override
            public void onDismiss() {
                Log.i(platform, "ShakeView onDismiss()");
                layout.setVisibility(View.INVISIBLE);
            }
        });
        // A null from renderShakeView means this ad offers no shake view, so the slide variant is
        // tried next.
        if (view == null) {
            view = response.renderSlideView(120, FrameLayout.LayoutParams.WRAP_CONTENT, 3, new NativeResponse.AdShakeViewListener() {
                @Override
                public void onDismiss() {
                    Log.i(platform, "SlideView onDismiss()");
                    layout.setVisibility(View.INVISIBLE);
                }
            });
        }

        if (view != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    560, 360);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, lp);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.INVISIBLE);
        }

    }

    private void hideDownloadContainer(View nativeView) {
        nativeView.findViewById(R.id.app_download_container).setVisibility(View.GONE);
    }

    /**
     * Treats an ad as a download ad only when its action type is 2 and the version, publisher,
     * privacy link and permission link are all non-empty. If any one is missing, the ad is shown
     * with the plain action button instead.
     */
    private boolean isDownloadAd(NativeResponse response) {
        return (response.getAdActionType() == 2 &&
                !TextUtils.isEmpty(response.getAppVersion()) &&
                !TextUtils.isEmpty(response.getPublisher()) &&
                !TextUtils.isEmpty(response.getAppPrivacyLink()) &&
                !TextUtils.isEmpty(response.getAppPermissionLink()));
    }

    /**
     * Finds the view by id under rootView, so the id must exist in the inflated layout. A click
     * forwards to the SDK's union-logo handler.
     */
    private void bindLogoClick(View rootView, int targetId, final NativeResponse response) {
        rootView.findViewById(targetId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.unionLogoClick();
            }
        });
    }

    /**
     * Same as bindLogoClick but takes the ImageView directly, as the video layout's holder already
     * has it.
     */
    private void bindImageClick(ImageView image, final NativeResponse response) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.unionLogoClick();
            }
        });
    }

    /**
     * Shows the download info row, fills in the version and publisher text, and routes the
     * function, privacy and permission links to the SDK. It then adds a new progress button at the
     * right edge. Because the button is stored in the shared field, calling this for a second ad
     * replaces the button that the first ad's listener refreshes.
     */
    private void bindDownloadInfo(View row, final AQuery holder, final NativeResponse response) {
        RelativeLayout downloadContainer = row.findViewById(R.id.app_download_container);
        downloadContainer.setVisibility(View.VISIBLE);
        holder.id(R.id.native_version).text("版本 " + response.getAppVersion());
        holder.id(R.id.native_publisher).text(response.getPublisher());

        row.findViewById(R.id.native_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.functionClick();
            }
        });

        row.findViewById(R.id.native_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.privacyClick();
            }
        });

        row.findViewById(R.id.native_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.permissionClick();
            }
        });

        progressButton = new CustomProgressButton(row.getContext());
        progressButton.setTouchEnabled(true);
        if (row.getContext().getResources() != null) {
            float scale = row.getContext().getResources().getDisplayMetrics().scaledDensity;
            // 根据屏幕密度计算出对应的像素值
            int pixelSize = (int) (12 * scale + 0.5f);
            progressButton.setTextSize(pixelSize);
        }
        progressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));
        progressButton.setForegroundColor(Color.parseColor("#3388FF"));
        progressButton.setBackgroundColor(Color.parseColor("#D7E6FF"));
        // Binds the button to the response so its label and progress follow the download state.
        // onADStatusChanged calls setProgress to update it.
        progressButton.bindNativeResponse(response);
        //添加进度按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // 64x24 dp, right-aligned and vertically centred, 8 dp in from the edge of the download
        // container.
        params.rightMargin = ConvertUtils.dp2px(8);
        downloadContainer.addView(progressButton, params);
    }

    /**
     * Inflates the image-feed layout with the group's layout params but does not attach it; bindAd
     * adds it later. The cast requires an XAdNativeResponse, or a ClassCastException is thrown.
     */
    public View createNormalView(final ViewGroup viewGroup, final NativeResponse adResponse) {
        XAdNativeResponse response = (XAdNativeResponse) adResponse;

        View feedNativeView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_native_listview_ad_row, viewGroup, false);

        AQuery holder = new AQuery(feedNativeView);
        //设置图片
        holder.id(R.id.native_main_image).image(response.getImageUrl(), false, true);
        holder.id(R.id.native_text).text(response.getDesc());
        holder.id(R.id.native_marketing_pendant).image(response.getMarketingPendant(), false, true);

        BDMarketingTextView titleTextView = feedNativeView.findViewById(R.id.native_title);
        titleTextView.setTextFontSizeSp(16);
        titleTextView.setTextMaxLines(2);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The title and description are filled and styled, then hidden, so only the image, logos
        // and buttons show.
        titleTextView.setAdData(response, response.getTitle());
        titleTextView.setTextFontColor(Color.parseColor("#ffffff"));
        holder.id(R.id.native_text).textColor(Color.parseColor("#ffffff"));
        holder.id(R.id.native_text).visibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        titleTextView.setLabelVisibility(View.GONE);

        RelativeLayout feedOuterView = feedNativeView.findViewById(R.id.native_outer_view);
        // Clears any view already carrying PLACEHOLDER_ID, so at most one action button with that
        // id sits in the outer view when the lookup below runs.
        feedOuterView.removeView(feedNativeView.findViewById(PLACEHOLDER_ID));
        // For a non-download ad, the download row is hidden, the brand name is shown, and the
        // SDK's refined action button is placed right-aligned below that row at 64x24 dp.
        if (!isDownloadAd(response)) {
            holder.id(R.id.native_brand_name).text(response.getBrandName());
            // 隐藏下载信息布局
            hideDownloadContainer(feedNativeView);
            BDRefinedActButton actButton = new BDRefinedActButton(feedNativeView.getContext());
            actButton.setId(PLACEHOLDER_ID);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(64), ConvertUtils.dp2px(24));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.BELOW, R.id.app_download_container);
            feedOuterView.addView(actButton, params);
            actButton.setAdData(response);
            feedNativeView.findViewById(R.id.native_brand_name).setVisibility(View.VISIBLE);
        } else {
            bindDownloadInfo(feedNativeView, holder, response);
        }
        //设置logo
        holder.id(com.fun.sdk.R.id.native_adlogo).image(response.getAdLogoUrl());
        bindLogoClick(feedNativeView, com.fun.sdk.R.id.native_adlogo, response);
        //百度logo
        holder.id(com.fun.sdk.R.id.native_baidulogo).image(response.getBaiduLogoUrl());
        bindLogoClick(feedNativeView, com.fun.sdk.R.id.native_baidulogo, response);
        // The shake or slide view is rendered only when the container is a RelativeLayout. Any
        // other view type is left untouched.
        View shakeView = feedNativeView.findViewById(R.id.shake_view_container);
        if (shakeView instanceof RelativeLayout) {
            renderShakeOrSlide((RelativeLayout) shakeView, response);
        }

        View closeView = feedNativeView.findViewById(com.cyvenor.ssp.R.id.close);
        bindCloseListener(closeView, response);

        List<View> clickableViews = new ArrayList<>();
        // The whole ad view is the click area, so a tap anywhere on it is reported to the SDK.
        clickableViews.add(feedNativeView);
        List<View> creativeViews = new ArrayList<>();
        // Registers the progress button made by bindDownloadInfo for a download ad, or else the
        // action button, as the creative view.
        creativeViews.add(isDownloadAd(response) ? progressButton : feedNativeView.findViewById(PLACEHOLDER_ID));
        // Exposure and click tracking start from this registration. The listener's onAdClick
        // forwards to the callback stored by bindAd.
        response.registerViewForInteraction(feedNativeView, clickableViews, creativeViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                Log.i(platform, "onAdClick:" + response.getTitle());
                // Warns the user with a Toast before the SDK starts a download for download-type
                // ads.
                if (response.isNeedDownloadApp()) {  //弹框提示现在是下载类广告，需要进行下载
                    Toast.makeText(feedNativeView.getContext(), "开始下载，可长按下载按钮取消下载", Toast.LENGTH_LONG).show();
                }
                callback.onAdClick(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(platform, "onADUnionClick");
            }

            @Override
            public void onADExposed() {
                Log.i(platform, "onADExposed:" + response.getTitle() + ", actionType = " + adResponse.getAdActionType());
            }

            @Override
            public void onADExposureFailed(int code) {
                Log.i(platform, "onADExposureFailed: " + code);
            }

            @Override
            public void onADStatusChanged() {
                // Refreshes whatever button the shared field holds at that moment, which is the
                // one from the most recent bindDownloadInfo call.
                if (response != null && progressButton != null) {
                    progressButton.setProgress();
                }
            }
        });
        //注册监听
        response.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
            @Override
            public void adDownloadWindowShow() {
                Log.e(platform, "AdDownloadWindowShow");
            }

            @Override
            public void adDownloadWindowClose() {
                Log.e(platform, "adDownloadWindowClose");
            }

            @Override
            public void onADPermissionShow() {
                Log.i(platform, "onADPermissionShow");
            }

            @Override
            public void onADPermissionClose() {
                Log.i(platform, "onADPermissionClose");
            }

            @Override
            public void onADFunctionClick() {
                Log.i(platform, "onADFunctionClick");
            }

            @Override
            public void onADPrivacyClick() {
                Log.i(platform, "onADPrivacyClick");
            }
        });
        return feedNativeView;
    }

    /**
     * Inflates the video layout with no parent, so the root's layout params in XML are dropped and
     * the container's defaults apply when bindAd adds it. It sets up the XNativeView player, logos
     * and action button, then registers interaction and renders the video.
     */
    public View createVideoView(final ViewGroup viewGroup, final NativeResponse response) {
        XAdNativeResponse adResponse = (XAdNativeResponse) response;
        View feedNativeView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_native_video, null);

        AdViewHolder adViewHolder = new AdViewHolder(feedNativeView);
        // Shows a 1 dp playback progress line, grey on black, under the video.
        adViewHolder.videoView.setShowProgress(true);
        adViewHolder.videoView.setProgressBarColor(Color.GRAY);
        adViewHolder.videoView.setProgressBackgroundColor(Color.BLACK);
        adViewHolder.videoView.setProgressHeightInDp(1);

        // Stores the holder on the view so the widgets can be reached later without another
        // lookup.
        feedNativeView.setTag(adViewHolder);
        AQuery holder = new AQuery(feedNativeView);

        holder.id(adViewHolder.baiduLogo).image(response.getBaiduLogoUrl());
        adViewHolder.descText.setText(response.getTitle());
        adViewHolder.descText.setTextColor(Color.parseColor("#ffffff"));
        adViewHolder.descText.setVisibility(View.GONE);
        holder.id(adViewHolder.baiduLogo).image(response.getBaiduLogoUrl());
        bindImageClick(adViewHolder.baiduLogo, response);

        holder.id(adViewHolder.adLogo).image(response.getAdLogoUrl());
        bindImageClick(adViewHolder.adLogo, response);

        adViewHolder.videoView.setNativeItem(response);
        // Playback starts muted, and the SDK's download frame is enabled for this player.
        adViewHolder.videoView.setUseDownloadFrame(true);
        adViewHolder.videoView.setVideoMute(true);
        adViewHolder.videoView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView nativeView) {
                Log.e(platform, "当前播放的视频组件是=" + nativeView);
            }
        });
        // Unlike the normal layout, the video layout already contains the action button, so it is
        // found by id rather than created.
        final BDRefinedActButton actButton = feedNativeView.findViewById(R.id.native_refinedbtn);
        actButton.setAdData(response);
        ImageView exitView = feedNativeView.findViewById(R.id.ad_exit);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The app info links and the privacy listener are wired only for download ads. For other
        // ads these rows keep their layout defaults.
        if (isDownloadAd(response)) { //下载类广告
            adViewHolder.publisherText.setText(response.getPublisher());
            adViewHolder.versionText.setText("版本 " + response.getAppVersion());

            adViewHolder.privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    response.privacyClick();
                }
            });

            adViewHolder.permissionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    response.permissionClick();
                }
            });

            adViewHolder.functionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    response.functionClick();
                }
            });

            // A final local copy lets the listener below pause the player while the download
            // window is open and resume it once the window closes.
            final XNativeView temp = adViewHolder.videoView;
            response.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
                @Override
                public void adDownloadWindowShow() {
                    Log.i(platform, "adDownloadWindowShow: ");
                    temp.pause();
                }

                @Override
                public void adDownloadWindowClose() {
                    Log.i(platform, "adDownloadWindowClose: ");
                    temp.resume();
                }

                @Override
                public void onADPermissionShow() {
                    Log.i(platform, "onADPermissionShow: " + response.getTitle());
                }

                @Override
                public void onADPermissionClose() {
                    Log.i(platform, "onADPermissionClose: " + response.getTitle());
                }

                @Override
                public void onADFunctionClick() {
                    Log.i(platform, "onADFunctionClick: " + response.getTitle());
                }

                @Override
                public void onADPrivacyClick() {
                    Log.i(platform, "onADPrivacyClick: " + response.getTitle());
                }
            });
        }

        adViewHolder.videoView.setNativeVideoListener(new INativeVideoListener() {

            @Override
            public void onCompletion() {
                Log.i(platform, "onCompletion: " + response.getTitle());
            }

            @Override
            public void onError() {
                Log.i(platform, "onError: " + response.getTitle());
            }

            @Override
            public void onPause() {
                Log.i(platform, "onPause: " + response.getTitle());
            }

            @Override
            public void onRenderingStart() {
                // The spinner is hidden once the first frame renders. It reads the progressBar
                // field when the event fires, so it hides the spinner from the latest bindAd.
                Log.i(platform, "onRenderingStart: " + response.getTitle());
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Tells the callback that video playback has begun. The callback must already be
                // set by bindAd.
                callback.onVideoStart();
            }

            @Override
            public void onResume() {
                Log.i(platform, "onResume: " + response.getTitle());
            }
        });
        //注册View
        List<View> clickViews = new ArrayList<>();
        List<View> creativeViewList = new ArrayList<>();
        clickViews.add(feedNativeView);
        // Registers the layout's action button as the creative view. Download state here is only
        // logged, unlike the normal view's progress button.
        creativeViewList.add(actButton);
        response.registerViewForInteraction(feedNativeView, clickViews, creativeViewList, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                Log.i(platform, "onAdClick: " + response.getTitle());
                callback.onAdClick(new AdData(""));
            }

            @Override
            public void onAdUnionClick() {
                Log.i(platform, "onAdUnionClick: " + response.getTitle());
            }

            @Override
            public void onADExposed() {
                Log.i(platform, "onADExposed: " + response.getTitle());
            }

            @Override
            public void onADExposureFailed(int reason) {
                Log.i(platform, "onADExposureFailed: " + reason);
            }

            @Override
            public void onADStatusChanged() {
                Log.i(platform, "onADStatusChanged: " + response.getTitle());
            }

        });
        // The first video view is kept in the field and rendered. Later ones are rendered
        // directly, so each call renders its own view exactly once.
        if (nativeView == null) {
            nativeView = adViewHolder.videoView;
            nativeView.render();
        } else {
            adViewHolder.videoView.render();
        }
        return feedNativeView;
    }

    /**
     * Assigned in bindAd from the event listener. Click and video-start events in both create
     * methods go through it.
     */
    private AdListenerHolder.AdCallback callback;
    /**
     * Created fresh by bindAd for each ad. It is hidden right away for image ads, and for video
     * ads only when rendering starts.
     */
    private ProgressBar progressBar;

    /**
     * Clears the container and fills it with the ad view, a loading spinner and a close icon. The
     * event must also implement AdListenerHolder.AdCallback, or the cast fails.
     */
    public void bindAd(NativeResponse response, final ViewGroup container, final AdEventListener event) {
        // Set before any view is built, because the listeners registered during building read this
        // field when they fire.
        this.callback = (AdListenerHolder.AdCallback) event;
        container.removeAllViews();

        // Created before the ad view, so the field already points at this ad's spinner when the
        // video listener hides it.
        progressBar = new ProgressBar(container.getContext());
        LoadingDrawable2 drawable2 = new LoadingDrawable2();
        // 40 dp square, applied both to the drawable bounds and to the ProgressBar's own layout
        // params.
        int size = DensityUtils.dp2px(40.0F);
        drawable2.setBounds(0,0, size, size);
        drawable2.setColor(container.getContext().getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(drawable2);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(size, size);
        // Centre gravity takes effect only when the container is a FrameLayout, since the params
        // are FrameLayout.LayoutParams.
        params1.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params1);

        View v = null;
        // Material types other than VIDEO and NORMAL leave v null, so nothing is added and no show
        // event is sent.
        switch (response.getMaterialType()){
            case VIDEO:
                v = createVideoView(container, response);
                break;
            case NORMAL:
                v = createNormalView(container, response);
                progressBar.setVisibility(View.GONE);
                break;
        }
        // The parent check avoids the IllegalStateException that addView throws for a child that
        // already has a parent. Both create methods return unattached views, so this normally
        // passes.
        if (v != null && v.getParent() == null) {
            AdData adData = new AdData("");
            // The show event fires before the views are added to the container.
            event.onAdShow2(adData);
            container.addView(v);
            // Added after the ad view, so the spinner draws on top of it. The close icon, added
            // last, sits above both.
            container.addView(progressBar);
            ImageView ivClose = new ImageView(container.getContext());
            ivClose.setImageResource(R.drawable.ic_ad_cancel);

            int during = ConvertUtils.dp2px(16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(during, during);
            params.gravity = Gravity.TOP | Gravity.END;
            // The icon is 16 dp square, with a 16 dp gap from the top and end edges. At density
            // 2.0 that is a 32x32 px icon, 32 px in from each edge.
            params.setMargins(0, during, during, 0);
            container.addView(ivClose, params);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the ad view, the spinner and the icon together, then reports
                    // onAdReady to the listener.
                    container.removeAllViews();
                    event.onAdReady(new AdData(""));
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
