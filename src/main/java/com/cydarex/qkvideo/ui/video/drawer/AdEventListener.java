/*
 * Receives the reward ad provider's callbacks and turns most of them into DmpReporter events,
 * reaching the fragment and the saved download arguments through dialogCallback.callback. Most
 * reports take their start time from the fragment's requestTime and their mapped type from the
 * fragment's adModel by ad id. Some callbacks also drive the fragment. A shown ad hides the
 * loading view and clears isAdRequesting, and a status change treats the request as failed. A
 * reward closes the dialog, records the album's unlock time and starts the download.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.bean.AdData;

import app.ad.halfnative.RewardAdProvider;
import app.dmp.report.DmpReporter;

import java.util.List;

public class AdEventListener implements RewardAdProvider.RewardAdListener {
    final AdDialogCallback dialogCallback;

    public AdEventListener(AdDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onAdListLoaded(AdData ad, List<?> ads) {
        dialogCallback.callback.fragment.adModel.setAdTypeMap(ad.getId(), "vid");
        int eventType = 4;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = ad.getErrorCode();
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onCachedAd(AdData ad) {
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = ad.getErrorCode();
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(401, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onAdReady(AdData ad) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdShow2(AdData ad) {
        // Hides the loading view shown by prepareAdUnlock once the ad appears.
        dialogCallback.callback.fragment.onAdWatchFinished();
        int eventType = 7;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
        // Clearing this lets processEpisodeClick start a new ad request instead of showing the
        // wait toast.
        dialogCallback.callback.fragment.isAdRequesting = false;
    }

    @Override
    public void onAdSkip2(AdData ad) {
        String position = ad.getPosition();
        String provider = ad.getProvider();
        // Unlike the other reports, this one uses the request callback's startTime rather than the
        // fragment's requestTime.
        long startTime = dialogCallback.callback.startTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(402, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onAdClick2(AdData ad) {
        int eventType = 8;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onAdClose2(AdData ad) {
        // Copies the request's start time into requestTime, so this report and any later report in
        // this listener use the time the ad id request began; the mapped type is sent empty here.
        dialogCallback.callback.fragment.requestTime = dialogCallback.callback.startTime;
        int eventType = 3;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = "";

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onAdError2(AdData ad, String error) {
        int eventType = 5;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        // The provider's error text goes in the type slot instead of the ad's error code.
        String adType = error;
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onBiddingWin(AdData ad) {
        int eventType = 601;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onBiddingLoss(AdData ad) {
        int eventType = 602;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
    }

    @Override
    public void onAdStatusChanged(AdData ad, String status) {
        // Treated as a failed request: hides the loading view, allows a new request and asks the
        // user to try again, without sending a report.
        dialogCallback.callback.fragment.onRewardRequestFailed();
        dialogCallback.callback.fragment.isAdRequesting = false;
        ToastUtils.showShort("请求失败，请重试");
    }

    @Override
    public void onCountdownFinish(AdData ad) {
        // Reports code 9 and tells the user the whole video must be watched before download
        // unlocks; no download is started here.
        int eventType = 9;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
        ToastUtils.showShort("看完整视频才能使用下载功能哦");
    }

    @Override
    public void onAdRewarded(AdData ad) {
        int eventType = 10;
        String position = ad.getPosition();
        String provider = ad.getProvider();
        long startTime = dialogCallback.callback.fragment.requestTime;
        String adType = "";
        String adTypeFormMap = dialogCallback.callback.fragment.adModel.getAdTypeFormMap(ad.getId());

        DmpReporter.reportAdEvent(eventType, position, provider, ad, startTime, adType, adTypeFormMap);
        ToastUtils.showShort("恭喜您已可以使用下载功能");
        dialogCallback.dialog.dismiss();
        // Saves the current time under the album id; processEpisodeClick passes it to
        // TimeUtils.isToday, so other episodes of this album download without an ad for the rest
        // of that day.
        SPUtils.getInstance().put(dialogCallback.callback.album.getAlbumId(),System.currentTimeMillis());
        // Uses the episode, links, view and offset captured when requestRewardAd built the request
        // callback.
        dialogCallback.callback.fragment.startDownload(
                dialogCallback.callback.album,  // 专辑信息
                dialogCallback.callback.episode,  // 剧集信息
                dialogCallback.callback.proxyUrl,  // 代理链接
                dialogCallback.callback.vid,  // 全球统一视频ID
                dialogCallback.callback.signedUrl,  // 带签名的下载链接
                dialogCallback.callback.view,  // 被点击的视图
                dialogCallback.callback.offsetY  // 视图的Y轴偏移量
        );
    }
}
