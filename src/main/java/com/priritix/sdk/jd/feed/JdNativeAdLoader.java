/*
 * Requests JD native ads for one slot and turns the result into JdNativeAd instances for the feed
 * pipeline. requestAd initializes JdSdkManager with the slot's app id, then loads a JADSlot sized
 * in dp, with this loader acting as the JADNativeLoadListener. On success only the first material
 * is wrapped, after a post-mode price check that can filter it out; on failure the JD code and
 * message go to onLoadError.
 */
package com.priritix.sdk.jd.feed;

import com.priritix.sdk.core.ad.platform.internal.adapter.base.feed.BaseNativeLoader;
import com.priritix.sdk.jd.ad.JdSdkManager;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdError;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.ClickReport;
import com.priritix.sdk.core.ad.platform.internal.api.AdSize;
import com.priritix.sdk.core.ad.platform.internal.api.feed.FeedAd;
import com.priritix.sdk.core.ad.platform.internal.util.DisplayUtils;
import com.priritix.sdk.core.ad.platform.internal.util.Logger;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;

import java.util.ArrayList;
import java.util.List;

public class JdNativeAdLoader extends BaseNativeLoader implements JADNativeLoadListener {

    private static String TAG = "AMUNH_JD";
    /**
     * Kept so onLoadSuccess reads the data list and price from the object that loaded them, and
     * each JdNativeAd shares it.
     */
    public JADNative nativeAd;

    public JdNativeAdLoader(AdMeta aMUMetaBase, AdSlotConfig slotConfig) {
        super(aMUMetaBase, slotConfig);
    }

    private void loadNativeAd() {
        // Sizes are in pixels and are converted to dp for the slot. For example, with no
        // configured size on a 1080 px wide screen, the height is 1080 * 9 / 16 = 607.5, cast to
        // 607 before conversion.
        AdSize size = requestMeta.adSize;
        float width = 0.0F;
        float height = 0.0F;
        if (size.getWidth() > 0) {
            width = size.getWidth();
        }
        if (size.getWidth() > 0) {
            height = size.getHeight();
        }
        // Without a configured size, use the screen width and a 16:9 height
        if (width <= 0 || height <= 0) {
            width = DisplayUtils.getScreenWidth(requestMeta.context);
            height = width * 9 * 1.0f / 16;
        }
        Logger.log(TAG, "width = " + width
                + ", height = " + height);
        int widthDp = DisplayUtils.pxToDp(requestMeta.context, (int) width);
        int heightDp = DisplayUtils.pxToDp(requestMeta.context, (int) height);
        Logger.log(TAG, "widthDp = " + widthDp
                + ", heightDp = " + heightDp);
        JADSlot slot = new JADSlot.Builder()
                .setSlotID(config.params.getString(AdSlotConfig.Keys.SLOT_ID))
                .setImageSize(widthDp, heightDp)
                .setAdType(2)
                .build();
        nativeAd = new JADNative(slot);
        nativeAd.loadAd(this);

        // This request report is sent right after loadAd is called, before any load result
        // arrives.
        new ClickReport(requestMeta, config).withType(0).send();
    }

    @Override
    public void requestAd() {
        // Initialization comes before the load, and a missing app id is passed as an empty string.
        JdSdkManager.init(requestMeta.context, config.params.getString(AdSlotConfig.Keys.APP_ID, ""));
        loadNativeAd();
    }

    @Override
    public void onLoadFailure(int code, String msg) {
        Logger.logFormat(TAG, "onAdError %s ,%s", code, msg);
        onLoadError(new AdError(code, msg));
    }

    @Override
    public void onLoadSuccess() {
        Logger.log(TAG, "ad loaded");
        // A null or empty data list still calls onAdsLoaded, with an empty list.
        List<JADMaterialData> materialDatas = nativeAd.getDataList();
        List<FeedAd> ads = new ArrayList<>();
        if (materialDatas != null && materialDatas.size() > 0) {
            boolean isLoss = true;
            boolean bid = isBid();
            boolean isPost = isPost();
            int price = nativeAd.getJADExtra().getPrice();
            JADMaterialData one = materialDatas.get(0);
            // In post mode, a bid whose price canShow rejects sends a loss notice with price 0 and
            // ends in onAdFiltered; otherwise a win notice carries the JD price. Outside post mode
            // no notice is sent and the ad is kept.
            if (isPost) {
                if (bid && !JdSdkManager.canShow(JdSdkManager.toClientConfig(config), price)) {
                    sendLossNotice(one, 0);
                    isLoss = false;
                }
                if (isLoss) {
                    sendWinNotice(one, price);
                }
            }
            if (!isLoss) {
                onAdFiltered(price, 0);
                return;
            }
            // Only the first material becomes an ad, even when JD returns several.
            JdNativeAd ad = new JdNativeAd(one, nativeAd, requestMeta, config, extraParams);
            ads.add(ad);
        }
        onAdsLoaded(ads);
    }
}
