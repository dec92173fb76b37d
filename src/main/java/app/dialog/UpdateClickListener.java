/*
 * Handles presses on the update dialog's confirm button and holds the views that DownloadCallback
 * later updates. Each press takes one of three paths chosen from UpdateDialog's static flags. It
 * installs the finished file, refuses with a toast while a download runs, or starts a new download
 * from the bean's URL with a DownloadCallback bound to this listener.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import com.king.app.updater.AppUpdater;

@QAPMInstrumented
public class UpdateClickListener implements View.OnClickListener {

    public final UpdateDialog dialog;
    public final boolean forceUpdate;
    public final ProgressBar progressBar;
    public final TextView contentText;
    public final TextView cancelButton;
    public final TextView sureButton;

    public UpdateClickListener(UpdateDialog dialog, boolean forceUpdate, ProgressBar progressBar,
                               TextView contentText, TextView cancelButton, TextView sureButton) {
        this.dialog = dialog;
        this.forceUpdate = forceUpdate;
        this.progressBar = progressBar;
        this.contentText = contentText;
        this.cancelButton = cancelButton;
        this.sureButton = sureButton;
    }

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        // Install is checked first, so once a file is recorded, presses never restart the
        // download. The file is shared through a FileProvider content URI, and the read-grant flag
        // lets the installer open it. NEW_TASK lets the dialog's context start the activity.
        if (UpdateDialog.isDownloadFinished() && UpdateDialog.getDownloadedFile() != null){
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = FileProvider.getUriForFile(dialog.getContext(),"com.cydarex.qkvideo.fileprovider",UpdateDialog.getDownloadedFile());
            install.setDataAndType(apkUri,"application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            dialog.getContext().startActivity(install);
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }

        if (UpdateDialog.isDownloading()){
            ToastUtils.showShort("正在下载中");
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }
        // Also reached after an error, since onError clears the downloading flag, so a press after
        // a failure retries.
        new AppUpdater.Builder(dialog.getContext())
                .setUrl(UpdateDialog.getUpdateBean(dialog).getUrl())
                .build()
                .setUpdateCallback(new DownloadCallback(UpdateClickListener.this))
                .start();
        QAPMActionInstrumentation.onClickEventExit();
    }

}
