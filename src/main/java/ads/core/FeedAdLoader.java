/*
 * Builds a feed ad request, runs the same three policy checks as the banner loader, and on success
 * creates an engine handler that later reloads, bid reports and playback calls go through. Each
 * load wraps the records as feed items in a new list and hands it to onADLoaded. Engine events go
 * to two listeners. Request failures, clicks, close and render events go to the feed listener,
 * which gets the first item for close and render. Playback and screen-mode events go to an
 * optional full-screen listener that can be set at any time. Lifecycle and reload calls do nothing
 * unless construction passed the checks.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.brower.CustomWebActivity;
import com.teltenix.R;
import com.teltenix.ads.api.AdConstants;
import com.teltenix.ads.api.AdWidgetInfoImp;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.ScreenMode;
import com.teltenix.report.AdActionInfo;
import com.teltenix.report.ConversionConstants;
import com.teltenix.ssp.BidInfo;
import com.cyvenor.ads.feed.data.AdData;

import app.download.DownloadManager;
import app.common.util.EcpmUtils;
import ads.sdk.config.AdSettings;
import ads.sdk.model.AdIdentity;
import ads.sdk.policy.AdEngine;
import ads.sdk.policy.AdPolicy;
import ads.sdk.report.ConversionReporter;
import app.ui.dialog.CommonDialog;
import app.adx.AdContext;
import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import ads.video.request.AdsRequestImpl;

import java.util.ArrayList;
import java.util.List;

public class FeedAdLoader {

    /**
     * Null when construction stopped at a policy check; the bid and show methods test it directly,
     * and the lifecycle methods also test loaded.
     */
    private AdsEventListener adLoader;
    private AdsRequest adRequest;
    private FeedAdListener listener;
    /**
     * Optional; it answers isFullScreen and is notified of playback, timing and screen-mode
     * events, and each such call is skipped while it is null.
     */
    private FullScreenListener fullScreenListener;

    /**
     * Replaced by a new list on every load, so a reference kept by the caller still holds the
     * previous results.
     */
    public List<FeedAdItem> adItems;
    private boolean loaded;

    /**
     * 构造器
     *
     * @param listener           广告监听器
     * @param adRequestConfig    广告请求配置
     */
    public FeedAdLoader(@Nullable Context context, @Nullable AdsTypeConfig adRequestConfigs, @NonNull String mediaPackage,
                        @NonNull String adSpaceId, FeedAdListener listener, int localId,
                        AdRequestConfig adRequestConfig) {
        if (!AdPolicy.getInstance().isMediaAllowed()) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5008, "媒体黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isSpaceAllowed(adSpaceId)) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5007, "广告位黑名单"));
            }
            return;
        }
        // The fallback to the global context applies only to the package check; the possibly null
        // caller context is still what the engine and click handling receive.
        Context checkContext = context != null ? context : AdContext.getContext();
        if (!AdPolicy.getInstance().isPackageValid(checkContext,checkContext.getPackageName())) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5006, "包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }
        adItems = new ArrayList<>();
        this.listener = listener;
        adRequest = new AdsRequestImpl();
        adRequest.setMode(localId);
        // Without a config the identity holds only the media package and space id; unlike the
        // banner loader, priority is not copied.
        AdIdentity identity = new AdIdentity(mediaPackage, adSpaceId);
        if (adRequestConfig != null) {
            identity.setWidth(adRequestConfig.getWidth());
            identity.setToken(adRequestConfig.getToken());
            identity.setAdType(adRequestConfig.getAdType());
            identity.setHeight(adRequestConfig.getHeight());
            identity.setDensity(adRequestConfig.getDensity());
            identity.setLimit(adRequestConfig.getLimit());
            identity.setTimeout(adRequestConfig.getTimeout());
            identity.setUrl(adRequestConfig.getUrl());
            identity.setRetryCount(adRequestConfig.getRetryCount());
        }
        adRequest.setAdParam(identity);
        adRequest.setAdsType("ADS_BANNER");
        // A non-null type config replaces both the identity built above and the default type
        // string, so in that case the request config fields have no effect on the request.
        if (adRequestConfigs != null) {
            adRequest.setAdParam(adRequestConfigs.getAdParam());
            adRequest.setAdsType(adRequestConfigs.getAdsType());
        }
        adRequest.setAdsListener(new AdsListener() {

            @Override
            public boolean isFullScreen() {
                // Reports false while no full-screen listener is set.
                return fullScreenListener!=null && fullScreenListener.isFullScreen();
            }

            @Override
            public void onAdsLoaded(List<AdData> adValues) {

                // Unlike the banner loader, every entry becomes an item, null entries included,
                // and there is no template check.
                FeedAdLoader.this.adItems = new ArrayList<>();
                if (adValues != null && adValues.size() > 0) {
                    for (AdData temp : adValues) {
                        FeedAdItem item = new FeedAdItem(temp);
                        FeedAdLoader.this.adItems.add(item);
                    }
                }
                // A null or empty result still reaches onADLoaded as an empty list.
                if (listener != null) {
                    listener.onADLoaded(adItems);
                }
            }

            @Override
            public void onAdEvent(final AdsListener.AdEvent action, @Nullable final AdWidgetInfoImp widgetInfo) {
                if (AdsListener.AdEvent.AD_REQUEST_FAIL.equals(action)) {
                    String msg = widgetInfo != null ? widgetInfo.getErrorMsg() : null;
                    // Without widget info the code falls back to 0 here, where the banner loader
                    // uses -1.
                    int code = widgetInfo != null ? widgetInfo.getErrorCode() : 0;
                    if (listener != null) {
                        listener.onNoAd(new AdError2(code, msg));
                    }
                } else if (AdsListener.AdEvent.JUMP_SCHEMA.equals(action)
                        || AdsListener.AdEvent.JUMP_VIP.equals(action)
                        || AdsListener.AdEvent.JUMP_HARFSCREEN_SCHEMA.equals(action)
                        || AdsListener.AdEvent.LOAD_HARFSCREEN_SCHEMA.equals(action)
                        || AdsListener.AdEvent.LOAD_HARFSCREEN_SCHEMA.equals(action)) {
                    // Opening the click target needs both a context and widget info; the item
                    // lookup below runs either way.
                    if (context != null && widgetInfo != null) {
                        if (EcpmUtils.isDownloadUrl(widgetInfo.getClickUrl())) {
                            // When the ad is marked as leaving the app, the user confirms first:
                            // confirm downloads through the global context, cancel reports a
                            // user-cancel conversion.
                            if (widgetInfo != null && widgetInfo.getAwayAppType() == AdConstants.AWAY_APP_TYPE_YES) {
                                CommonDialog transparencyPermissionDialog = new CommonDialog(context);
                                transparencyPermissionDialog
                                        .setTitleText(context.getResources().getString(R.string.mgmi_confirm_download))
                                        .setLeftTextRes(R.string.mgmi_common_cancel)
                                        .setRightTextRes(R.string.mgmi_common_confim)
                                        .setOutsideCancelable(false)
                                        .setListener(new CommonDialog.DialogListenerAdapter(transparencyPermissionDialog) {
                                            @Override
                                            public void onRightClick() {
                                                super.onRightClick();
                                                DownloadManager.getInstance(AdContext.getContext()).startDownload(widgetInfo.getUuid(), widgetInfo.getClickUrl());
                                            }

                                            @Override
                                            public void onLeftClick() {
                                                super.onLeftClick();
                                                ConversionReporter.getInstance().report(AdContext.getContext(), widgetInfo.getUuid(), ConversionConstants.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                            }
                                        });
                                transparencyPermissionDialog.showIfActive();
                            } else {
                                DownloadManager.getInstance(context).startDownload(widgetInfo.getUuid(), widgetInfo.getClickUrl());
                            }
                        } else {
                            // Errors opening the page are printed and swallowed.
                            try {
                                CustomWebActivity.openUrl(context, widgetInfo.getClickUrl(), widgetInfo.getUuid(), widgetInfo.getAwayAppType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Reports as clicked only the first item whose non-empty tag equals the
                    // event's tag.
                    if (widgetInfo != null &&
                            !TextUtils.isEmpty(widgetInfo.getValuesTag()) &&
                            listener != null) {
                        if (adItems != null && adItems.size() > 0) {
                            for (FeedAdItem item : adItems) {
                                if (!TextUtils.isEmpty(item.getTag()) && item.getTag().equals(widgetInfo.getValuesTag())) {
                                    if (listener != null) {
                                        listener.onADClicked(item);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (AdsListener.AdEvent.CLOSE_AD.equals(action)) {
                    // Close and render events are always attributed to the first item of the
                    // current list.
                    if (listener != null && adItems != null && adItems.size() > 0) {
                        listener.onADClosed(adItems.get(0));
                    }
                } else if (AdsListener.AdEvent.AD_RENDER_SUCCESS.equals(action)) {
                    if (listener != null && adItems != null && adItems.size() > 0) {
                        // A render success also counts as an exposure, reported right after it.
                        listener.onRenderSuccess(adItems.get(0));
                        listener.onADExposure(adItems.get(0));
                    }
                } else if (AdsListener.AdEvent.AD_RENDER_FAIL.equals(action)) {
                    if (listener != null && adItems != null && adItems.size() > 0) {
                        listener.onRenderFail(adItems.get(0));
                    }
                } else if (AdsListener.AdEvent.AD_FINISH.equals(action)) {
                    if (fullScreenListener != null) {
                        fullScreenListener.onADFinish();
                    }
                } else if (AdsListener.AdEvent.VIDEO_AD_START.equals(action)) {
                    // Video start is forwarded only while the global setting is enabled.
                    if (fullScreenListener != null && AdSettings.isEnabled()) {
                        fullScreenListener.onVideoADStart();
                    }
                } else if (AdsListener.AdEvent.PLAYER_PROGRESS_UPDATE.equals(action)) {
                    if (widgetInfo != null && fullScreenListener != null) {
                        // Forwards the remaining ad time from the widget info on each progress
                        // update.
                        int adDuration = widgetInfo.getAdDurationRemain();
                        fullScreenListener.onUpdateAdTime(adDuration);
                    }
                } else if (AdsListener.AdEvent.HALFSCREEN_REQUESTED.equals(action)) {
                    // A half-screen request is reported as a back-button press, and a full-screen
                    // request as a full-screen button press.
                    if (fullScreenListener != null) {
                        fullScreenListener.onClickBackButton();
                    }
                } else if (AdsListener.AdEvent.FULLSCREEN_REQUESTED.equals(action)) {
                    if (fullScreenListener != null) {
                        fullScreenListener.onClickFullScreenButton();
                    }
                } else if (AdsListener.AdEvent.IMAGE_AD_START.equals(action)) {
                    // Under the same setting, an image ad start is reported as onADFinish rather
                    // than as a start.
                    if (fullScreenListener != null && AdSettings.isEnabled()) {
                        fullScreenListener.onADFinish();
                    }
                }
            }
        });
        // Receives the caller context, which may be null, not the fallback used for the package
        // check.
        adLoader = AdEngine.getInstance().create(context, adRequest);
        loaded = true;
    }

    /**
     * 上报竞价失败
     */
    public void reportBidLoss(BidInfo bidInfo) {
        // Skipped when there is no handler or no bid info.
        if (adLoader != null && bidInfo != null) {
            adLoader.reportBid(false, toBidResult(bidInfo));
        }
    }

    /**
     * 上报竞价成功
     */
    public void reportBidWin(BidInfo bidInfo) {
        // Reports the win, then pauses the handler; null bid info is sent as an empty action info
        // rather than skipped, and unlike the banner loader no items are delivered here.
        if (adLoader != null) {
            adLoader.reportBid(true, toBidResult(bidInfo));
            adLoader.pause();
        }
    }

    /**
     * Same conversion as the banner loader: null gives an empty info, and ecpm values are stored
     * as strings.
     */
    public AdActionInfo toBidResult(BidInfo bidInfo) {
        if (bidInfo == null) {
            return new AdActionInfo();
        }
        return new AdActionInfo()
                .setResult(bidInfo.getResult())
                .setBidType(bidInfo.getBidType())
                .setBidWinner(bidInfo.getBidWinner())
                .setWinECPM(bidInfo.getWinECPM() + "")
                .setSecondECPM(bidInfo.getSecondECPM() + "");
    }

    public FullScreenListener getFullScreenListener() {
        return fullScreenListener;
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void reloadAd(int localId) {
        // Passes a non-fullscreen flag and a width of -1.
        reloadAdWithParams(false,localId,-1);
    }

    /**
     * Updates width and mode on the existing ad param, sets the fullscreen flag on the request,
     * then resubmits the same request object; results come back through the callback set in the
     * constructor.
     */
    public void reloadAdWithParams(boolean isFullScreen,int localId, int width) {
        if (!loaded) {
            return;
        }
        if (adRequest.getAdParam() != null) {
            adRequest.getAdParam().setAdWidth(width);
            adRequest.getAdParam().setMode(localId);
        }
        adRequest.setFullscreen(isFullScreen);
        adLoader.onRequestReady(adRequest);
    }

    /**
     * Checks only the handler, not loaded; a failed construction leaves the handler null, so the
     * call is skipped.
     */
    public void showFullScreen() {
        if(adLoader != null){
            adLoader.show(ScreenMode.FULLSCREEN,null);
        }
    }

    public void showHalfScreen() {

        if(adLoader != null){
            adLoader.show(ScreenMode.HARLFSCREEN,null);
        }
    }

    /**
     * Each lifecycle method checks loaded and then the handler before delegating to it.
     */
    public void start() {
        if (!loaded) {
            return;
        }

        if (adLoader != null) {
            adLoader.start();
        }
    }

    public void pause() {
        if (!loaded) {
            return;
        }
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    public void resume() {
        if (!loaded) {
            return;
        }
        if (adLoader != null) {
            adLoader.resume();
        }
    }

    public void stop() {
        if (!loaded) {
            return;
        }
        if (adLoader != null) {
            adLoader.stop();
        }
    }

}
