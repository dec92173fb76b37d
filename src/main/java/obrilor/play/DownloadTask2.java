/*
 * Runnable that hands a stored download record to the Transfer singleton's playMedia call and
 * reports an outcome to an OfflineDownloadListener. Results go through postResult, which posts to
 * the handler from FsHttpApi.getMainHandler() instead of calling the listener on the worker
 * thread. Any exception while reading the record or starting playback reports (false, "").
 */
package obrilor.play;

import com.obrilor.http.FsHttpApi;
import com.obrilor.video.mobile.db.FSDbVideoDownloadEntity;
import com.obrilor.video.mobile.manage.DownloadUrl;
import com.obrilor.video.mobile.manage.Transfer;

public final class DownloadTask2 implements Runnable {

    public final OfflineDownloadListener callback;

    public final FSDbVideoDownloadEntity entity;

    public final String vid;

    public final String num;



    public DownloadTask2(final OfflineDownloadListener callback, final FSDbVideoDownloadEntity entity, final String vid, final String num) {

        this.callback = callback;

        this.entity = entity;

        this.vid = vid;

        this.num = num;

    }

    /**
     * Wraps the listener call in a Runnable, so onResult runs on the handler's thread whichever
     * thread reports.
     */
    public final void postResult(final boolean result, final String url) {

        FsHttpApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, url);
            }
        });

    }

    @Override

    public void run() {

        try {
            String downloadId = entity.getFileName();
            String saveDirPath = entity.getPath();
            String saveUrl = entity.getDownloadUrl();
            long videoCode = entity.getSize();

            DownloadUrl url = new DownloadUrl()
                    .mediaUrl(saveUrl, vid, videoCode, videoCode, -1L, "null.fsp", downloadId);
            String playUrl = url.encode();

            // Completion is left to the PlayCallback built from this task; run itself reports only
            // failure.
            Transfer.getInstance().playMedia(vid, "mp4", saveUrl, num, vid, downloadId, videoCode,
                    -1L, downloadId, new PlayCallback(this));
        } catch (Exception e) {
            postResult(false, "");
            e.printStackTrace();
        }
    }



    public static void invokeCallback(final DownloadTask2 task, boolean result, final String url) {

        task.postResult(result, url);

    }

}
