/*
 * Handles the reward dialog's reward action by closing the dialog and loading a reward ad for the
 * fragment held by the request callback, passing the ad id list on and sending ad events to an
 * AdEventListener.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import com.cydarex.qkvideo.bean.AdData;

import app.ad.halfnative.RewardAdProvider;
import app.dialog.RewardAdDialog;
import app.dmp.report.DmpReporter;

import java.util.List;

public class AdDialogCallback implements RewardAdDialog.RewardListener {
    final AdIdRequestCallback callback;
    final RewardAdDialog dialog;
    final List list;

    public AdDialogCallback(AdIdRequestCallback callback, RewardAdDialog dialog, List list) {
        this.callback = callback;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onReward() {
        callback.fragment.prepareAdUnlock();
        // Set before the load so further taps in processEpisodeClick only show a wait toast;
        // AdEventListener clears it when the ad shows or its status changes.
        callback.fragment.isAdRequesting = true;
        callback.fragment.restartCountdown();

        dialog.dismiss();
        DmpReporter.reportAdEvent(-1, callback.position, "", new AdData(""), callback.startTime, "", "");
        // A new provider replaces the previous one, and the countdown's onFinish times out
        // whichever provider is current.
        callback.fragment.adManager = new RewardAdProvider(callback.fragment.getActivity());
        callback.fragment.adManager.setSlotId2(callback.position);

        callback.fragment.adManager.setAdList(list);
        callback.fragment.adManager.setStartTime(callback.startTime);

        RewardAdProvider.RewardAdListener listener = new AdEventListener(this);

        callback.fragment.adManager.loadAds(listener);
    }
}
