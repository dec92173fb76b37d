/*
 * Pairs a FileDownloadInfo record with the TaskHandle used to cancel its run. active is set to
 * true in the constructor, which makes DownloadWorker insert the record before downloading.
 */
package app.download;

import androidx.annotation.NonNull;

import app.common.task.TaskHandle;
import app.common.task.TaskParams;
import app.sdk.db.model.FileDownloadInfo;

public class DownloadTask2 extends TaskParams {

    private boolean active;

    public DownloadTask2(@NonNull FileDownloadInfo info) {
        this.info = info;
        active = true;
    }

    private FileDownloadInfo info;

    public void setHandle(TaskHandle handle) {
        this.handle = handle;
    }

    private TaskHandle handle;


    public boolean isActive() {
        return active;
    }

    public TaskHandle getHandle() {
        return handle;
    }

    public FileDownloadInfo getInfo() {
        return info;
    }

}
