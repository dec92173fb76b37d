/*
 * Builds and drives a banner ad request. Construction runs three policy checks, and any failure
 * reports an error to the listener and leaves the loader unloaded, so later reload and bid calls
 * have no effect. On success it fills an ad identity from the optional config, registers a
 * callback on the request and asks the engine for an event handler. Loaded results are wrapped as
 * banner items in the shared public list. In normal mode they go straight to onADLoaded, while in
 * bidding mode only the first valid ecpm goes to onBidLoss and the items are delivered later by
 * reportBidWin. Jump events either start a download, possibly after a confirmation dialog, or open
 * the click URL in a web activity.
 */
package ads.core;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.brower.CustomWebActivity;
import com.teltenix.R;
import com.teltenix.ads.api.AdConstants;
import com.teltenix.ads.api.AdWidgetInfoImp;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.report.AdActionInfo;
import com.teltenix.report.ConversionConstants;
import com.teltenix.ssp.BidInfo;
import com.cyvenor.ads.feed.data.AdData;

import app.download.DownloadManager;
import app.common.util.EcpmUtils;
import ads.sdk.model.AdIdentity;
import ads.sdk.policy.AdEngine;
import ads.sdk.policy.AdPolicy;
import ads.sdk.report.ConversionReporter;
import app.ui.dialog.CommonDialog;
import app.adx.AdContext;
import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import ads.video.request.AdsRequestImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerAdLoader {
    private BannerAdListener listener;
    private AdsEventListener adManager;
    /**
     * Weak, so the loader does not keep the activity alive; jump handling returns early once it
     * has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created once in init and never replaced; each load clears and refills it, so a caller
     * holding the reference sees it change in place.
     */
    public List<AdInfoProvider> items;

    /**
     * True only after init passes every policy check; the reload methods return at once while it
     * is false.
     */
    private boolean loaded;
    private AdsRequest adRequest;
    /**
     * Read by the load callback to route results to onBidLoss instead of onADLoaded.
     */
    private boolean bidding = false;

    /**
     * Non-bidding constructor; any priority already in the config is passed on unchanged.
     */
    public BannerAdLoader(@NonNull Activity activity, @NonNull String pf,
                          @NonNull String key, BannerAdListener listener, int localId, AdRequestConfig config) {
        init(activity, pf, key, listener, localId, config);
    }

    /**
     * Bidding constructor. The offset is stored as the config's priority before init runs, and init
     * copies it to the ad identity; with a null config it is dropped.
     */
    public BannerAdLoader(@NonNull Activity activity, @NonNull String pf,
                          @NonNull String key, BannerAdListener listener, int localId, AdRequestConfig config, int offset) {
        bidding = true;
        if (config != null) {
            config.setPriority(offset);
        }
        init(activity, pf, key, listener, localId, config);
    }

    /**
     * Checks run in the order media, space, package; the first failure reports its code and
     * returns before any field is set, leaving every field null and loaded false.
     */
    private void init(Activity activity, @NonNull String pf,
                      @NonNull String key, BannerAdListener listener, int localId, AdRequestConfig config) {
        if (!AdPolicy.getInstance().isMediaAllowed()) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5008, "媒体黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isSpaceAllowed(key)) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5007, "广告位黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isPackageValid(activity,activity.getPackageName())) {
            if (listener != null) {
                listener.onNoAd(new AdError2(5006, "包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }
        activityRef = new WeakReference<>(activity);
        items = new ArrayList<>();
        this.listener = listener;
        adRequest = new AdsRequestImpl();
        // localId becomes the request mode here; the reload methods later overwrite the mode on
        // the ad param instead.
        adRequest.setMode(localId);
        adRequest.setFullscreen(true);
        // Without a config the identity carries only pf and key.
        AdIdentity adIdentity = new AdIdentity(pf, key);
        if (config != null) {
            adIdentity.setWidth(config.getWidth());
            adIdentity.setToken(config.getToken());
            adIdentity.setAdType(config.getAdType());
            adIdentity.setHeight(config.getHeight());
            adIdentity.setDensity(config.getDensity());
            adIdentity.setLimit(config.getLimit());
            adIdentity.setTimeout(config.getTimeout());
            adIdentity.setUrl(config.getUrl());
            adIdentity.setRetryCount(config.getRetryCount());
            // Holds the bidding offset when the bidding constructor set it.
            adIdentity.setPriority(config.getPriority());
        }
        adRequest.setAdParam(adIdentity);
        // Fixed type string; unlike the feed loader, this loader offers no way to override it.
        adRequest.setAdsType("ADS_BANNER");
        adRequest.setAdsListener(new AdsListener() {
            @Override
            public void onAdsLoaded(List<AdData> adItems) {
                boolean hasInvalidTemplate = false;
                // Stays -1 when no valid item arrives, so onBidLoss then receives -1.
                int ecpm = -1;
                BannerAdLoader.this.items.clear();
                if (adItems != null && adItems.size() > 0) {
                    // Null entries are skipped; the first entry with an invalid template stops the
                    // loop, leaving the items added so far in the list while only the error is
                    // reported.
                    for (AdData temp : adItems) {
                        if(temp != null){
                            if(temp.isTemplateValid()) {
                                BannerAdItem item = new BannerAdItem(temp, temp.getImageUrl());
                                // The list is cleared at the start of each load, so a reload
                                // replaces earlier results.
                                BannerAdLoader.this.items.add(item);
                                // Only the first valid item's ecpm is kept; for valid items with
                                // ecpm 30 then 50, the result is 30.
                                if (ecpm < 0) {
                                    ecpm = temp.getEcpm();
                                }
                            }else{
                                hasInvalidTemplate = true;
                                break;
                            }
                        }

                    }
                }

                // A template error takes precedence over both other outcomes, even in bidding
                // mode.
                if (hasInvalidTemplate) {
                    if (listener != null) {
                        listener.onNoAd(new AdError2(5010, "广告样式校验失败，请检查广告位与接口使用是否一致"));
                    }
                } else if (bidding) {
                    if (listener != null) {
                        listener.onBidLoss(ecpm);
                    }
                } else {
                    if (listener != null) {
                        listener.onADLoaded(items);
                    }
                }
            }

            @Override
            public void onAdEvent(final AdsListener.AdEvent action, @Nullable final AdWidgetInfoImp widgetInfo) {
                if (AdsListener.AdEvent.AD_REQUEST_FAIL.equals(action)) {
                    String msg = widgetInfo != null ? widgetInfo.getErrorMsg() : null;
                    // Without widget info the error code falls back to -1 and the message to null.
                    int code = widgetInfo != null ? widgetInfo.getErrorCode() : -1;
                    if (listener != null) {
                        listener.onNoAd(new AdError2(code, msg));
                    }
                } else if (AdsListener.AdEvent.JUMP_SCHEMA.equals(action)
                        || AdsListener.AdEvent.JUMP_VIP.equals(action)
                        || AdsListener.AdEvent.JUMP_HARFSCREEN_SCHEMA.equals(action)
                        || AdsListener.AdEvent.LOAD_HARFSCREEN_SCHEMA.equals(action)
                        || AdsListener.AdEvent.LOAD_HARFSCREEN_SCHEMA.equals(action)) {
                    // Jump events are ignored once the activity is gone or when there is no widget
                    // info.
                    if (activityRef == null || activityRef.get() == null || widgetInfo == null) {
                        return;
                    }
                    // Download URLs start a download; any other click URL opens in the web
                    // activity.
                    if (EcpmUtils.isDownloadUrl(widgetInfo.getClickUrl())) {
                        // When the ad is marked as leaving the app, the user confirms in a dialog
                        // that ignores outside taps: confirm starts the download keyed by the ad
                        // uuid, cancel reports a user-cancel conversion.
                        if (widgetInfo != null && widgetInfo.getAwayAppType() == AdConstants.AWAY_APP_TYPE_YES) {
                            CommonDialog transparencyPermissionDialog = new CommonDialog(activityRef.get());
                            transparencyPermissionDialog
                                    .setTitleText(activityRef.get().getResources().getString(R.string.mgmi_confirm_download))
                                    .setLeftTextRes(R.string.mgmi_common_cancel)
                                    .setRightTextRes(R.string.mgmi_common_confim)
                                    .setOutsideCancelable(false)
                                    .setListener(new CommonDialog.DialogListenerAdapter(transparencyPermissionDialog) {
                                        @Override
                                        public void onRightClick() {
                                            super.onRightClick();
                                            DownloadManager.getInstance(activityRef.get()).startDownload(widgetInfo.getUuid(), widgetInfo.getClickUrl());
                                        }

                                        @Override
                                        public void onLeftClick() {
                                            super.onLeftClick();
                                            ConversionReporter.getInstance().report(AdContext.getContext(), widgetInfo.getUuid(), ConversionConstants.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                        }
                                    });
                            transparencyPermissionDialog.showIfActive();
                        } else {
                            DownloadManager.getInstance(activityRef.get()).startDownload(widgetInfo.getUuid(), widgetInfo.getClickUrl());
                        }
                    } else {
                        try {
                            // Any exception from opening the page is printed and swallowed, so
                            // this callback does not throw from here.
                            CustomWebActivity.openUrl(activityRef.get(), widgetInfo.getClickUrl(), widgetInfo.getUuid(), widgetInfo.getAwayAppType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Later reloads and bid reports go through this handler; it stays null when init returned
        // early.
        adManager = AdEngine.getInstance().create(activity, adRequest);
        loaded = true;
    }

    /**
     * 上报竞价失败
     */
    public void reportBidLoss(BidInfo bidInfo) {
        // Does nothing before a successful init or with null bid info; otherwise sends the result
        // with a false win flag.
        if (adManager != null) {
            if (bidInfo != null) {
                adManager.reportBid(false, toBidResult(bidInfo));
            }
        }
    }

    /**
     * 上报竞价成功
     */
    public void reportBidWin(BidInfo bidInfo) {
        // After reporting the win, delivers the items held since the bidding load through
        // onADLoaded. With null bid info only the report is skipped, and both steps are skipped
        // when init failed.
        if (adManager != null) {
            if (adManager != null) {
                if (bidInfo != null) {
                    adManager.reportBid(true, toBidResult(bidInfo));
                }
            }

            if (listener != null) {
                listener.onADLoaded(items);
            }
        }
    }

    /**
     * Null bid info gives an empty action info; otherwise both ecpm values are stored in string
     * form, so 120 becomes "120".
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

    /**
     * Reuses the same request object, updating only the mode on its ad param, and resubmits it;
     * results arrive through the callback registered in init.
     */
    public void reloadAd(int localId) {
        if (!loaded) {
            return;
        }
        if (adRequest.getAdParam() != null) {
            adRequest.getAdParam().setMode(localId);
        }

        adManager.onRequestReady(adRequest);
    }

    /**
     * Same as reloadAd, but sets the ad width before the mode.
     */
    public void reloadAdWithSize(int localId, int width) {
        if (!loaded) {
            return;
        }
        if (adRequest.getAdParam() != null) {
            adRequest.getAdParam().setAdWidth(width);
            adRequest.getAdParam().setMode(localId);
        }

        adManager.onRequestReady(adRequest);
    }
}
