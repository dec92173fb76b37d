/*
 * Receives download events from the updater that UpdateClickListener starts. It reflects them both
 * in the static download flags on UpdateDialog and in the views held by that listener. onStart
 * marks a download as running, and onError clears that mark so the next button press retries.
 * onFinish records the file so the next press installs it instead.
 */
package app.dialog;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;

import app.util.LogUtil;
import com.king.app.updater.callback.UpdateCallback;

import java.io.File;

public class DownloadCallback implements UpdateCallback {

    public final UpdateClickListener clickListener;

    public DownloadCallback(UpdateClickListener clickListener) {

        this.clickListener = clickListener;
    }

    // download progress
    @Override
    public void onProgress(long progress, long total, boolean v) {
        LogUtil.logError("onProgress", "progress:"+progress);
        // Max and progress are reset on each event so the bar follows the totals as reported; for
        // example, progress 300 of total 1200 fills a quarter of the bar.
        clickListener.progressBar.setMax((int) total);
        clickListener.progressBar.setProgress((int) progress);
    }

    @Override
    public void onError(Exception e) {
        UpdateDialog.setDownloading(false);
        clickListener.progressBar.setVisibility(View.GONE);
        clickListener.contentText.setVisibility(View.VISIBLE);
        if (!clickListener.forceUpdate){
            clickListener.cancelButton.setVisibility(View.VISIBLE);
        }
        clickListener.sureButton.setText("重新下载");

    }

    @Override
    public void onFinish(File file) {
        UpdateDialog.setDownloading(false);
        UpdateDialog.setDownloadFinished(true);
        clickListener.progressBar.setVisibility(View.GONE);
        clickListener.contentText.setVisibility(View.VISIBLE);
        if (!clickListener.forceUpdate){
            clickListener.cancelButton.setVisibility(View.VISIBLE);
        }
        clickListener.sureButton.setText("立即安装");
        UpdateDialog.setDownloadedFile(file);
    }

    @Override
    public void onStart(String msg) {
        UpdateDialog.setDownloading(true);
        // Only a forced update keeps the dialog open with the progress bar. Otherwise a toast is
        // shown and the dialog closes, and later events still write to its views.
        if (clickListener.forceUpdate){
            clickListener.progressBar.setVisibility(View.VISIBLE);
            clickListener.contentText.setVisibility(View.GONE);
            clickListener.cancelButton.setVisibility(View.GONE);
            clickListener.sureButton.setText("下载中");
        }else {
            ToastUtils.showLong("下载中");
            clickListener.dialog.dismiss();
        }
    }

    @Override
    public void onDownloading(boolean isResume) {

    }

    @Override
    public void onCancel() {

    }


}
