/*
 * Uploads log zip archives to the report endpoint as multipart POSTs, and saves failed attempts as
 * .report files to retry later. handleRequest passes command 10 to submitReport, which hands the
 * current data to a ReportSender on a new HandlerThread. It passes command 13 to
 * checkFailedReportQueue, which, once the configured interval has passed, re-posts each saved
 * .report file on a ThreadManager worker. Both paths send through postReport and count success as
 * an HTTP 2xx status plus isResponseOk; success deletes the zip, and failure saves the request
 * again through saveReport. The singleton shares pendingData and lastCheckTime across callers.
 */
package app.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.hunantv.imgo.log.entity.ReportParamsData;
import com.hunantv.imgo.net.ImgoHttpParams;
import com.hunantv.imgo.util.ThreadManager;
import com.cyvenor.task.http.MultiParts;
import com.cyvenor.task.http.OkHttpClientProvider;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.logging.core.config.LogSettings;
import app.logging.core.env.AppEnvironment;
import app.logging.core.report.ReportConfig;
import app.logging.core.report.message.MessageHeader;
import app.logging.core.report.message.ReplyMessage;
import app.logging.core.report.message.Request2;
import app.logging.core.util.FileUtil;
import app.logging.core.util.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@QAPMInstrumented
public class ReportRequestHandler implements RequestHandler {
    /**
     * Double-checked locking singleton; volatile makes the fully built instance visible to other
     * threads that skip the lock after the null check.
     */
    private static volatile ReportRequestHandler instance;
    /**
     * Epoch millis of the last retry pass started by checkFailedReportQueue; it is zero until
     * then, so the first check measures elapsed time from the epoch.
     */
    private long lastCheckTime;
    /**
     * Handoff slot for submitReport; a later submit overwrites only this slot, not a ReportSender
     * that already took its copy.
     */
    private ReportParamsData pendingData;
    /**
     * Built once when the class loads, so a later change to the base URL is not seen here.
     */
    private final static String reportUrl = AppEnvironment.getBaseUrl() + "/mobile/report";

    private ReportRequestHandler() {
    }

    public static ReportRequestHandler getInstance() {
        if (instance == null) {
            synchronized (ReportRequestHandler.class) {
                if (instance == null) {
                    instance = new ReportRequestHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 读取上报请求文件
     */
    private ReportParamsData readReportFile(File file) {
        ReportParamsData requestData = null;
        // Only readable files ending in .report are parsed; a missing file or any other file in
        // the directory yields null, and retryFailedReports skips it without deleting it.
        if (file == null || !file.exists() || !file.canRead() || !file.getName().endsWith(".report")) {
            return null;
        }
        // The whole file goes into one buffer sized by its length and is parsed in one step.
        byte[] read = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                //读出数据然后在判断是否存在请求结构类
                fileInputStream.read(read);
                // A parse exception is caught below and leaves requestData null.
                requestData = ReportParamsData.parse(read);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestData;
    }

    /**
     * A body counts as accepted when its JSON err_code is 200 or any value from 400 up; the caller
     * then deletes the zip and does not retry. For example, err_code 300, a missing key (getInt
     * throws) or an empty body all return false, and the request is saved again.
     */
    private boolean isResponseOk(Response res) {
        boolean isOk = false;
        try {
            if (res != null) {
                // string() consumes and closes the body, so the response is read only once and
                // needs no separate close afterwards.
                String ret = res.body().string();
                Logger2.info("ReportRequestHandler", "repost response = " + ret);
                if (!TextUtils.isEmpty(ret)) {
                    int ec = new JSONObject(ret).getInt("err_code");
                    if (ec == 200 || ec >= 400) {
                        isOk = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Sends one multipart POST and returns the raw response. It returns null when the data has no
     * file path or any step throws, and the caller must read or close the response.
     */
    private Response postReport(ReportParamsData requestData) {
        Response response = null;
        if (requestData == null || TextUtils.isEmpty(requestData.getFilePath())) {
            return null;
        }

        try {
            MultiParts multiParts = requestData.getMultiParts();
            File zipFile = new File(requestData.getFilePath());
            boolean exists = zipFile.exists();
            boolean canRead = zipFile.canRead();
            // If the zip is missing or unreadable, the other parts are still posted without the
            // appLog entry.
            if (exists && canRead) {
                multiParts.put("appLog", zipFile.getName(), FileUtil.readBytes(zipFile), zipFile);
            }

            ImgoHttpParams httpParams = new ImgoHttpParams("post");
            httpParams.setMultiParts(multiParts);

            OkHttpClient.Builder builder = OkHttpClientProvider.getClient().newBuilder();

            Request.Builder requestBuilder = null;
            requestBuilder = new Request.Builder().url(reportUrl);

            // 300 * 1000 ms is five minutes for both connect and read. The timeouts are set on a
            // builder derived from the shared client, so the shared client keeps its own settings.
            long time = 300 * 1000;
            builder.connectTimeout(time, TimeUnit.MILLISECONDS).readTimeout(time, TimeUnit.MILLISECONDS);

            // The body is created with the boundary held by multiParts, which then writes its
            // parts into it.
            MultipartBody.Builder builder1 = new MultipartBody.Builder(multiParts.getBoundary());
            multiParts.writeTo(builder1);
            requestBuilder.post(builder1.build());

            OkHttpClient client;
            if (!(builder instanceof OkHttpClient.Builder)) {
                client = builder.build();
            } else {
                client = QAPMOkHttp3Instrumentation.builderInit(builder);
            }

            Call call = null;
            Request request1 = requestBuilder.build();
            if (!(client instanceof OkHttpClient)) {
                call = client.newCall(request1);
            } else {
                call = QAPMOkHttp3Instrumentation.newCall(client, request1);
            }

            // Synchronous execute, which blocks the calling thread: the HandlerThread or a
            // ThreadManager worker in the paths shown.
            response = call.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns ReportConfig.dir with /report/ appended, or null when no directory is configured.
     */
    private String getReportDir() {
        String file = ReportConfig.dir;
        if (!TextUtils.isEmpty(file)) {
            return file + "/report/";
        }
        return null;
    }

    private void onReportFailed(ReportParamsData requestData) {
        Logger2.info("ReportRequestHandler", "ReportRequestHandler failed");
        saveReport(requestData);
    }

    /**
     * Makes sure the report directory exists, replacing a plain file of that name, then tries up
     * to five unused names. It returns null when all five names are taken. A createNewFile error
     * is only logged, so the returned file may not exist, which saveReport checks.
     */
    private File createReportFile() {
        String dirPath = getReportDir();
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    dir.delete();
                    dir.mkdirs();
                }
            } else {
                dir.mkdirs();
            }
        }
        File file = null;
        //重试5次，生成唯一文件名
        for (int i = 0; i < 5; i++) {
            String fileName = getReportFileName(i);
            file = new File(dirPath + "/" + fileName);
            //存在的话重试。
            if (!file.exists()) {
                break;
            }
            file = null;
        }
        if (file == null) {
            return null;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成上报请求文件名
     */
    private String getReportFileName(int n) {
        String format = "MM-dd-HH-mm-ss-";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The random suffix separates files made in the same second; e.g. n = 2 and Math.random()
        // = 0.4153 give (int)(2 + 415.3) = 417, so the name ends in -417.report.
        int r = (int) (n + 1000 * Math.random());
        return sdf.format(new Date(System.currentTimeMillis())) + String.valueOf(r) + ".report";
    }

    /**
     * Serializes the request into a new .report file picked by createReportFile; nothing is
     * written when no writable file could be made.
     */
    private void saveReport(ReportParamsData requestData) {
        if (requestData == null) {
            return;
        }
        File file = createReportFile();
        //创建文件
        if (file != null && file.exists() && file.canWrite()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(requestData.toBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 在检查队列中,尝试失败的上报请求文件
     */
    private void retryFailedReports() {
        ReportParamsData requestData;
        Logger2.info("ReportRequestHandler", "startCheck");
        String path = getReportDir();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] failedFiles = dir.listFiles();
        for (int i = 0; i < failedFiles.length; i++) {
            requestData = readReportFile(failedFiles[i]);
            if (requestData != null) {
                // The file is deleted before its retry, so a failed attempt is saved again under a
                // new name instead of piling up next to the old one.
                failedFiles[i].delete();
                int nRetryTime = requestData.getRetryCount();
                //如果已经重试全部都不成功，那么就删除请求报文
                if (nRetryTime > ReportConfig.getMaxRetry()) {
                    Logger2.debug("ReportRequestHandler", "over retry time, retry=" + nRetryTime);
                    deleteReportFile(requestData);
                } else {
                    requestData.setRetryCount(requestData.getRetryCount() + 1);
                    Response response = postReport(requestData);
                    // Only a 2xx status whose body also passes isResponseOk counts as delivered;
                    // other responses are closed here because their body is never read.
                    if (response != null && response.code() >= 200 && response.code() < 300) {
                        if (isResponseOk(response)) {
                            Logger2.info("ReportRequestHandler", "retry success, delete zip file");
                            deleteReportFile(requestData);
                        } else {
                            onReportFailed(requestData);
                        }
                    } else {
                        Logger2.info("ReportRequestHandler", "request report failed and return http code = " + ((response == null) ? -1 : response.code()));
                        if (response != null) {
                            response.close();
                        }
                        onReportFailed(requestData);
                    }
                }
            }
        }
    }

    private void deleteReportFile(ReportParamsData requestData) {
        if (requestData != null) {
            if (!TextUtils.isEmpty(requestData.getFilePath())) {
                File reportFile = new File(requestData.getFilePath());
                if (reportFile.exists()) {
                    reportFile.delete();
                }
            }
        }
    }

    //检查间隔是否过大开始检查
    private boolean isCheckIntervalElapsed() {
        // Whole minutes since lastCheckTime, by integer division. For example, 10 min 59 s gives
        // 10, so with an interval of 10 the check passes only once 11 full minutes have gone by.
        long ms = System.currentTimeMillis() - lastCheckTime;
        long nMinutes = ms / 1000 / 60;
        if (nMinutes > ReportConfig.getCheckInterval())
            return true;
        return false;
    }

    @Override
    public ReplyMessage handleRequest(Request2 request) {
        try {
            if (request != null && request.header != null) {
                Logger2.info("ReportRequestHandler", "handleRequest start, request cmd = " + request.header.command);
                // Commands other than 13 and 10 do nothing. Every call, including a null request
                // or one that throws, gets an OK reply whose header byte is 20.
                switch (request.header.command) {
                    case 13:
                        checkFailedReportQueue();
                        break;
                    case 10:
                        // A body that fails to parse throws, which is caught below; if parse
                        // yields null, the sender started for it does nothing.
                        submitReport(ReportParamsData.parse(request.body));
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        byte[] body = "OK".getBytes();
        return new ReplyMessage(new MessageHeader((byte) 20, body.length), body);
    }

    public void submitReport(ReportParamsData requestData) {
        // The sender copies pendingData when it is created, not when it runs.
        pendingData = requestData;
        // Each submit starts its own thread. quitSafely right after post still lets the queued
        // sender run before the looper stops, so the thread ends once the upload finishes.
        HandlerThread thread = new HandlerThread("reportThread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new ReportSender());
        thread.quitSafely();
    }

    /**
     * Runs one upload: optionally packs the logs, attaches the current zip, and posts with one
     * immediate retry. It then deletes the zip on success or saves the request for the retry
     * queue.
     */
    public class ReportSender implements Runnable {
        private final ReportParamsData pendingData = ReportRequestHandler.this.pendingData;

        private ReportSender() {
        }

        @Override
        public void run() {
            if (pendingData != null) {
                try {
                    //1、打包app日志.
                    if (LogSettings.getInstance().packLogMode == 1)
                        LogZipManager.getInstance().packLogs();
                    //2、获取日志zip文件压缩包.
                    File zipFile = LogZipManager.getInstance().getLogZipFile();
                    // Without a zip nothing is posted or saved, so this submission is dropped.
                    if (zipFile == null || !zipFile.exists()) {
                        Logger2.info("ReportRequestHandler", "request report log zip File is null");
                        return;
                    }
                    //3、上传日志数据
                    pendingData.setFilePath(zipFile.getAbsolutePath());
                    Response response = postReport(pendingData);
                    // A null response or a non-2xx status gets exactly one immediate re-post; a
                    // 2xx response whose body is rejected does not.
                    if (response == null || response.code() < 200 || response.code() >= 300) {
                        Logger2.info("ReportRequestHandler", "request report failed and immediately retry once");
                        //重试上传
                        if (response != null) {
                            response.close();
                        }
                        response = postReport(pendingData);
                    }
                    //5、处理上传结果
                    if (response != null && response.code() >= 200 && response.code() < 300) {
                        if (isResponseOk(response)) {
                            Logger2.info("ReportRequestHandler", "request report success and delete zip file");
                            deleteReportFile(pendingData);
                            // onReportSuccess is called only on this first-submission path, not
                            // when a queued retry succeeds.
                            LogZipManager.getInstance().onReportSuccess();
                        } else {
                            onReportFailed(pendingData);
                        }
                    } else {
                        Logger2.info("ReportRequestHandler", "request report failed and return http code = " + ((response == null) ? -1 : response.code()));
                        if (response != null) {
                            response.close();
                        }
                        onReportFailed(pendingData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //检查失败队列.
    public void checkFailedReportQueue() {
        Logger2.info("ReportRequestHandler", "checkFailedRequestQueue");
        //检查间隔是否过大开始检查
        if (isCheckIntervalElapsed()) {
            Logger2.info("ReportRequestHandler", "checkFailedRequestQueue OverCheckInterval");
            // The timestamp is set before the work starts, so calls made during a running pass are
            // skipped until the interval has passed again.
            lastCheckTime = System.currentTimeMillis();
            // The directory scan and its blocking uploads run on a ThreadManager worker, so the
            // caller of handleRequest returns at once.
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    retryFailedReports();
                }
            });
        }
    }
}
