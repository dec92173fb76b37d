/*
 * Estimates the byte size of an HLS stream. calculateSizeAsync fetches the playlist on a new
 * thread and resolves the line after each #EXTINF tag to an absolute URL. It then sends a HEAD
 * request per segment through a thread pool and sums the Content-Length values. The total, or the
 * IOException from the playlist fetch, is posted to the main thread. The path helpers name a
 * download file's hidden companion cache file, and deleteCache removes both files together.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 计算m3u8格式资源各分片的总大小
 */
@QAPMInstrumented
public class M3u8SizeCalculator {
    public static void deleteCache(String downloading_file) {
        // Removes both the file and its companion named by getHiddenCachePath.
        FileUtils.delete(downloading_file);
        FileUtils.delete(getHiddenCachePath(downloading_file));
    }

    public interface SizeCallback {
        void onSuccess(long size);
        void onError(IOException e);
    }

    public static void calculateSizeAsync(String m3u8Url, SizeCallback callback) {
        new Thread(() -> {
            try {
                // Only an IOException from the playlist fetch reaches onError. A segment that
                // fails counts as 0, so a partly failed run still reports success with a smaller
                // total.
                List<String> segmentUrls = parseSegmentUrls(m3u8Url);
                long size = sumContentLengths(segmentUrls);
                WeakReference<SizeCallback> reference = new WeakReference<>(callback);
                if (reference.get() != null){
                    SizeCallback target = reference.get();
                    onMainThread(() -> target.onSuccess(size));
                }
            } catch (IOException e) {
                WeakReference<SizeCallback> reference = new WeakReference<>(callback);
                if (reference.get() != null){
                    SizeCallback target = reference.get();
                    onMainThread(() -> target.onError(e));
                }
            }
        }).start();

    }

    /**
     * Hands the result over on the main thread, as the download's own callbacks are, because both callers save
     * the downloading list, which the main thread changes too.
     */
    private static void onMainThread(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    private static List<String> parseSegmentUrls(String m3u8Url) throws IOException {
        List<String> segmentUrls = new ArrayList<>();
        URL url = new URL(m3u8Url);
        HttpURLConnection connection = (HttpURLConnection) QAPMInstrumentation.openConnection(url.openConnection());
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        String path = url.getPath();
        // path1 keeps only the scheme and host, dropping any port, and serves lines rooted at
        // /hls. The base keeps the port and the path, trimmed below to the directory, and getPath
        // drops any query. For index.m3u8 under /v/a/ on port 8080, the base ends in :8080/v/a/.
        String path1 = url.getProtocol() +"://"+ url.getHost();
        String m3u8BaseUrl = port == -1 ? protocol+"://"+host+path : protocol+"://"+host+":"+port+path;
        // 去掉最后一个 "/" 之后的部分，保留到 "/"（含）为止
        int lastIndex = m3u8BaseUrl.lastIndexOf('/');
        if (lastIndex != -1) {
            m3u8BaseUrl = m3u8BaseUrl.substring(0, lastIndex + 1); // 截取到 "/"（含）
        }
        try {
            connection.setRequestMethod("GET");
            connection.connect();
            // Any other status returns an empty list, which leads to a reported size of 0 rather
            // than an error.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the line right after each #EXTINF tag counts as a segment. A master
                    // playlist, which lists its variants under #EXT-X-STREAM-INF, therefore yields
                    // no segments.
                    if (line.startsWith("#EXTINF:")) {
                        line = reader.readLine(); // 获取分片 URL
                        if (line.startsWith("/hls")) {
                            // 拼接网络协议和域名
                            segmentUrls.add(path1 + line);
                        } else if (line.startsWith("http://") || line.startsWith("https://")) {
                            // 完整地址直接使用
                            segmentUrls.add(line);
                        } else {
                             // 其他情况视为相对路径处理
                            segmentUrls.add(m3u8BaseUrl + line);
                        }
                    }
                }
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
        return segmentUrls;
    }

    private static long getContentLength(String segmentUrl) {
        long length = 0;
        try {
            URL url= new URL(segmentUrl);
            HttpURLConnection conn = (HttpURLConnection) QAPMInstrumentation.openConnection(url.openConnection());

            try {
                // HEAD fetches only headers. A missing Content-Length, any other status or an
                // IOException leaves 0 for that segment.
                conn.setRequestMethod("HEAD");
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String lengthHeader = conn.getHeaderField("Content-Length");
                    if (lengthHeader != null) {
                        length = Long.parseLong(lengthHeader);
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }
    private static final int POOL_SIZE = 100; // 使用固定大小的线程池
    /**
     * Each call makes its own pool, so up to 100 HEAD requests run at once. The futures are read
     * in submission order and summed: lengths of 1000, 0 and 2500 give 3500.
     */
    private static long sumContentLengths(List<String> segmentUrls) throws IOException {
        long totalSize = 0;
         // 创建固定大小的线程池
         ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
         List<Future<Long>> futures = new ArrayList<>();
         for (String segmentUrl : segmentUrls) {
             Future<Long> future = executor.submit(() -> getContentLength(segmentUrl));
             futures.add(future);
         }
         try {
             for (Future<Long> future : futures) {
                 totalSize += future.get(); // 等待任务完成并获取结果
             }
         } catch (InterruptedException | ExecutionException e) {
             e.printStackTrace();
         } finally {
             // shutdown lets the submitted tasks finish but takes no new ones, and the pool's
             // threads end once idle.
             executor.shutdown(); // 关闭线程池
         }
        return totalSize;
    }

    public static String getHiddenCachePath(String downloading_file) {
        // A dot is prefixed and _0 appended to the last path segment, so movie.mp4 in /d/ becomes
        // /d/.movie.mp4_0; a path with no slash gets only the new name, with an empty prefix.
        int lastIndexOf = downloading_file.lastIndexOf('/');
        String substring = downloading_file.substring(lastIndexOf+1);
        substring = "."+substring;
        substring = substring+"_0";
        String replace = downloading_file.substring(0, lastIndexOf+1) + substring;
        return replace;
    }
}
