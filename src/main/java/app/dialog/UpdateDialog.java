/*
 * Shows an update prompt built from an UpdateBean and hands its confirm button to
 * UpdateClickListener, which drives the download through DownloadCallback. Download progress lives
 * in static fields shared by every UpdateDialog. This means a dialog opened again after an earlier
 * one was dismissed restores the matching button label. A bean state of -1 makes the update
 * forced, which hides the cancel button and blocks dismissal by back key or outside touch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.UpdateBean;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import java.io.File;

public class UpdateDialog extends Dialog {


    /**
     * These static flags and the file are written by DownloadCallback and read by
     * UpdateClickListener and onCreate. They last for the process, not the dialog.
     */
    private static boolean downloadFinished;

    public static boolean isDownloadFinished() {
        return downloadFinished;
    }

    public static boolean setDownloadFinished(boolean isDownloadFinished) {
        return downloadFinished = isDownloadFinished;
    }

    private static File downloadedFile;

    public static File getDownloadedFile() {
        return downloadedFile;
    }

    public static File setDownloadedFile(File downloadedFile) {
        return UpdateDialog.downloadedFile = downloadedFile;
    }

    private static boolean downloading;

    public static boolean isDownloading() {
        return downloading;
    }

    public static boolean setDownloading(boolean isDownloading) {
        return downloading = isDownloading;
    }

    private UpdateBean updateBean;

    public static UpdateBean getUpdateBean(UpdateDialog updateDialog) {
        return updateDialog.updateBean;
    }

    public UpdateDialog(@NonNull Context context, int themeResId, UpdateBean bean) {
        super(context, themeResId);
        updateBean = bean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView sureButton = findViewById(R.id.btn_update_sure);
        TextView cancelButton = findViewById(R.id.btn_update_cancel);
        TextView contentText = findViewById(R.id.tv_update_content);

        ProgressBar progressBar = findViewById(com.fun.sdk.R.id.progress_bar);

        // For example, state -1 gives forceUpdate true, so the back key is consumed and outside
        // touches are ignored. Any other state lets both close the dialog.
        boolean forceUpdate = updateBean.getState() == -1;
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    return forceUpdate;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(!forceUpdate);
        if (forceUpdate){
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Runs before the finished check, so if both flags held, the finished branch runs last and
        // its label stands.
        if (UpdateDialog.isDownloading()){
            progressBar.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            sureButton.setText("下载中...");
        }

        if (UpdateDialog.isDownloadFinished() && UpdateDialog.getDownloadedFile() != null){
            progressBar.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            sureButton.setText("立即安装");
        }

        // The listener receives this dialog's local views, so DownloadCallback can still update
        // them after onCreate returns.
        sureButton.setOnClickListener(new UpdateClickListener(this,forceUpdate,progressBar,contentText,cancelButton,sureButton));
        contentText.setText(updateBean.getText());
    }

}
