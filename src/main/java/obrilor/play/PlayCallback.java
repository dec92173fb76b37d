package obrilor.play;

import com.obrilor.video.mobile.manage.Transfer;

/**
 * Hands the play URL the SDK's transfer made for an offline file back to its download task, which
 * posts it to the task's listener on the main thread.
 */
public class PlayCallback implements Transfer.OnPlayMediaListener {
    private final DownloadTask2 task;

    public PlayCallback(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String playUrl) {
        DownloadTask2.invokeCallback(task, success, playUrl == null ? "" : playUrl);
    }
}
