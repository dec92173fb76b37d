/*
 * Carries progress and results from DownloadWorker to DownloadManager's handler: url, task id,
 * file path and percentage, plus the error and message inherited from TaskResult; the setters for
 * progress and url return this so calls can be chained.
 */
package app.download;

import app.common.task.TaskResult;

public class DownloadProgress extends TaskResult<String> {

    private int progress;

    public DownloadProgress setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public DownloadProgress setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public String url;
    public String taskId;

    public String filePath;
}
