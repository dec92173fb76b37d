/*
 * Downloads one file over HTTP for a DownloadTask2. It resumes from the record's currentLength
 * with a Range header and writes the response body into the record's file at that offset. Progress
 * goes to the listener at most once a second, and the record is saved to the dao every three
 * seconds. The returned DownloadProgress carries the url, task id and path, plus a message, an
 * error or both when something fails. Call, offset, result and info are instance state kept across
 * execute, and startDownload creates a new worker for each task.
 */
package app.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.teltenix.db.dao3.FileDownloadInfoDao;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.common.task.NetworkUtil;
import app.common.util.FileDownloader;
import app.scroll.callback.ProgressListener;
import app.sdk.db.model.FileDownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@QAPMInstrumented
public class DownloadWorker implements NetworkUtil<DownloadTask2, String> {
    private RandomAccessFile file = null;
    private DownloadProgress result = new DownloadProgress();
    private Call call;
    /**
     * Byte position to resume from; set in download and advanced by each buffer written.
     */
    private Long offset;
    private FileDownloadInfoDao dao;
    private FileDownloadInfo info;

    public DownloadWorker(FileDownloadInfoDao dao) {
        this.dao = dao;
    }

    @Override
    public DownloadProgress execute(@NonNull DownloadTask2 download, ProgressListener listener) {
        if (null == download) {
            return null;
        }
        info = download.getInfo();

        if (download.isActive()) {
            return download(listener, true);
        }
        return download(listener, false);

    }

    /**
     * When needSave is true, the record is inserted first; an insert exception is only logged.
     */
    private DownloadProgress download(ProgressListener listener, boolean needSave) {
        if (needSave && info != null && !TextUtils.isEmpty(info.url)) {
            try {
                dao.insert(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            offset = info.currentLength;
            // The resume offset falls back to 0 when it is negative, larger than the known total,
            // or when the partial file no longer exists.
            if (offset < 0L || offset > info.totalLength || !new File(info.filePath).exists()) {
                offset = 0L;
            }
            // Cancels any earlier call held by this worker before starting a new one.
            if (null != call && !call.isCanceled()) {
                call.cancel();
            }

            result.setUrl(info.url);
            result.setTaskId(info.downloadId);
            result.filePath = info.filePath;
            // The open-ended Range starts at the offset; for example, offset 5000 sends
            // "bytes=5000-".
            Request request = new Request.Builder()
                    .header("Connection", "close")//强制关闭连接
                    .url(info.url).header("RANGE", "bytes=" + offset + "-").build();
            FileDownloader.httpClient.connectTimeoutMillis();
            OkHttpClient httpClient = FileDownloader.httpClient;
            if (httpClient instanceof OkHttpClient){
                call = QAPMOkHttp3Instrumentation.newCall(httpClient,request);
            } else {
                call = httpClient.newCall(request);
            }

            Response response = call.execute();
            result = writeBody(response, listener);
            return result;
        } catch (Exception e) {
            // A network exception sets both error and message, so DownloadHandler takes its
            // failure branch.
            result.setError(e);
            result.setMessage("网络错误");
            return result;
        }
    }

    @Override
    public boolean cancel() {
        // Returns true whether or not a call was running.
        if (null != call && !call.isCanceled()) {
            call.cancel();
        }
        return true;
    }

    private DownloadProgress writeBody(Response response, ProgressListener listener) throws IOException {
        int writed = 0;
        long preTime = 0;
        long preSaveTime = 0;
        InputStream is = null;
        long now;
        try {
            // Only 200 and 206 are accepted. Any other code saves status 3 and returns a message
            // with no error, which the handler shows as status text.
            if (response.code() != 200 && response.code() != 206) {
                updateStatus(info, 3);
                result.setMessage("下载失败");
                response.close();
                return result;
            }
            // A 200 reply means the server ignored the Range and is sending the whole file, so
            // writing restarts at byte 0.
            if (response.code() == 200) {
                offset = 0L;
            }
            byte[] buf = new byte[4096];
            is = response.body().byteStream();
            long totalLen = response.body().contentLength();
            // An unknown length (-1) stays -1. Otherwise the total is the bytes already on disk
            // plus the remaining length; for example, offset 5000 and contentLength 15000 give
            // 20000.
            info.totalLength = totalLen < 0 ? -1L : totalLen + offset;
            long totalLength = info.totalLength;
            File pathFile = new File(info.filePath);           //根据本地地址，获得文件。
            if (!pathFile.exists()) {                                   //如果文件不存在
                if (pathFile.createNewFile()) {                     //如果新建文件成功
                    offset = 0L;                                            //从头写入
                } else {                                            //新建文件失败
                    updateStatus(info, 3);
                    result.setMessage("创建文件失败");
                    return result;
                }
            }
            file = new RandomAccessFile(pathFile, "rw");    //负责往文件写入流。
            file.seek(offset);                                      //从断点以后写入文件。
            while ((writed = is.read(buf)) != -1) {                        //当下载流没断开时。
                file.write(buf, 0, writed);                          //从buf下标0开始，写入writed这么长的数据。
                offset += writed;
                // currentLength is capped at the total when the total is known.
                info.currentLength = totalLength < 0 || offset < totalLength ? offset : totalLength;
                // Example: offset 5000 of a 20000-byte total gives 25.
                int percent = (int) (offset * 1.0f / totalLength * 100);
                now = System.currentTimeMillis();
                if (now - preTime >= 1000) {//每秒回调一次进度
                    preTime = now;
                    info.status = 2;
                    if (null != listener && totalLength > 0) {
                        listener.onProgress(percent);
                    }
                }
                if (now - preSaveTime >= 3000) {//每三秒保存一次进度
                    preSaveTime = now;
                    updateStatus(info, 2);
                }
            }
            // updateStatus ignores status 1, so neither the in-memory record nor the database row
            // changes here; the row keeps the last saved status 2 and length.
            updateStatus(info, 1);
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus(info, 3);
            result.setError(e);
            result.setMessage("下载失败");
        } finally {
            if (is != null) {
                is.close();
            }
            if (file != null) {
                file.close();
            }
        }
        return result;
    }

    // 状态为1（下载结束）时不写入数据库
    private void updateStatus(FileDownloadInfo info, int status) {
        if (status != 1) {
            try {
                info.status = status;
                dao.update(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
