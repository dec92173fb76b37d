/*
 * Receives the ad id response that requestRewardAd asked for. On success it reports code 1 and
 * opens a RewardAdDialog whose listener will load the reward ad from the returned list. It keeps
 * the fragment, the position, the request start time and every argument startDownload needs, so
 * the listeners created from it can start the download after a reward. On failure it calls the
 * fragment's onRewardRequestError, reports code 2 and hands the error to the base observer.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.ResponseBean;

import app.dialog.RewardAdDialog;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;

import java.util.List;

public class AdIdRequestCallback extends DefaultApiObserver<ResponseBean<AdIdBean>> {
    final VideoDownloadFragment fragment;
    final String position;
    final long startTime;
    final AlbumModel album;
    final PlayEpisodesModel episode;
    final String proxyUrl;
    final String vid;
    final String signedUrl;
    final View view;
    final int offsetY;

    public AdIdRequestCallback(VideoDownloadFragment fragment, String position, long startTime,
                        AlbumModel album, PlayEpisodesModel episode,
                        String proxyUrl, String vid, String signedUrl,
                        View view, int offsetY) {
        this.fragment = fragment;
        this.position = position;
        this.startTime = startTime;
        this.album = album;
        this.episode = episode;
        this.proxyUrl = proxyUrl;
        this.vid = vid;
        this.signedUrl = signedUrl;
        this.view = view;
        this.offsetY = offsetY;
    }

    @Override
    public void onSuccess(ResponseBean<AdIdBean> data) {
        // An unsuccessful response opens no dialog and sends no report.
        if (data.isSuccessful()) {
            data.getData().getSc();
            DmpReporter.reportAdEvent(1, position, "", new AdData(""), startTime, "", "");
            List<AdListBean.ListBean> list = data.getData().getList();
            RewardAdDialog dialog = new RewardAdDialog(fragment.getActivity(), R.style.update_style);
            // The listener keeps this callback, the dialog and the id list, so the reward path can
            // reach all three.
            RewardAdDialog.RewardListener listener = new AdDialogCallback(this, dialog, list);
            dialog.setListener(listener);
            dialog.show();
        }
    }

    @Override
    public void onFailure(Throwable e) {
        fragment.onRewardRequestError();
        DmpReporter.reportAdEvent(2, position, "", new AdData(""), startTime, "", "");
        // The base observer gets the error only after the loading view is hidden and the failure
        // is reported.
        super.onFailure(e);
    }
}
