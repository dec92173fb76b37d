package app.video.base.util.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the progress of a {@link DownloadManager} download. The latest state is kept in
 * {@link #info}, so it is at hand in onComplete.
 */
public class DownloadObserver implements Observer<DownloadInfo> {

    protected Disposable disposable;
    protected DownloadInfo info;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        info = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
