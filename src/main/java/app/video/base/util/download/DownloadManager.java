/*
 * Runs each download call as its own Observable. The body runs on an io thread: it picks a file
 * name, makes a blocking request, emits the total, then emits a snapshot for each buffer written,
 * and completes. The observer gets every event on the main thread. The target path comes from
 * App.getInstance, so the application must already be created.
 */
package app.video.base.util.download;

import android.net.Uri;

import com.cydarex.qkvideo.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into the app's files directory, under the last path segment of its URL, and
 * reports the progress to a {@link DownloadObserver} on the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Shared by every download; the 30-second read timeout applies to each socket read, not to the
     * whole body.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final String url, DownloadObserver observer) {
        Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
                String fileName = Uri.parse(url).getLastPathSegment();
                if (fileName != null) {
                    fileName = new File(fileName).getName();
                }
                // Names that cannot be a plain file fall back to the URL's decimal hashCode, which
                // may carry a minus sign.
                if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                    fileName = String.valueOf(url.hashCode());
                }
                DownloadInfo info = new DownloadInfo(url, fileName);
                File file = new File(App.getInstance().getFilesDir(), fileName);
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // Thrown inside subscribe, this reaches the observer's onError, and the
                        // response is still closed.
                        throw new IOException("HTTP " + response.code());
                    }
                    // This is -1 when the length is unknown; it is passed on unchanged, with
                    // progress 0 in this first emission.
                    long total = body.contentLength();
                    info.setTotal(total);
                    emitter.onNext(info);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (emitter.isDisposed()) {
                                return;
                            }
                            out.write(buffer, 0, read);
                            done += read;
                            // A fresh object is made for each chunk, since the main thread reads
                            // each one later while the io thread keeps writing.
                            DownloadInfo update = new DownloadInfo(url, fileName);
                            update.setTotal(total);
                            update.setProgress(done);
                            emitter.onNext(update);
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
