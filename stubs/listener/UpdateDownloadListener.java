// Stand-in for UpdateAppUtils (listener.UpdateDownloadListener): download progress of the update
// apk, reported on the main thread.
package listener;

public interface UpdateDownloadListener {

    void onStart();

    /** progress is 0..100. */
    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
