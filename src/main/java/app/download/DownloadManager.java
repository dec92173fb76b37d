/*
 * Keeps one registry of file downloads for the whole process, keyed by download id. At
 * construction it restores recent records from the database and deletes those older than three
 * days. startDownload builds a FileDownloadInfo record, wraps it in a DownloadTask2 and hands it
 * to the TaskExecutor together with a DownloadWorker. The worker's callbacks post progress
 * messages (what 1) and final results (what 2) to DownloadHandler on the main looper. The handler
 * updates a per-url Logger2 notification, reports the completion conversion and opens the finished
 * file. Lookups by url scan the whole map, because the map is keyed by id.
 */
package app.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.R;
import com.teltenix.db.dao3.FileDownloadInfoDao;
import com.teltenix.report.ConversionConstants;

import app.common.notify.widget.Logger2;
import app.common.task.TaskCallback;
import app.common.task.TaskExecutor;
import app.common.task.TaskHandle;
import app.common.task.WorkerTask;
import app.common.util.CacheDirs;
import app.common.util.DeviceUtils2;
import app.common.util.ExecutorProvider;
import app.common.util.FileUtil;
import app.common.util.InstallUtil;
import app.sdk.db.model.DaoHelper;
import app.sdk.db.model.FileDownloadInfo;
import ads.sdk.report.ConversionReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DownloadManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Application context taken in the constructor; it stays null if that call throws. It is
     * static so the handler and callbacks can reach it without a manager reference.
     */
    private static Context appContext;

    /**
     * Keyed by download id, not by url, so findTask, findRecord and deleteTask must iterate over
     * every entry. This is a plain HashMap with no synchronization.
     */
    private Map<String, DownloadTask2> tasks;

    /**
     * One notification per url. startDownload treats a url present here as a download already in
     * progress, and only a successful result removes the entry.
     */
    private Map<String, Logger2> notifications;

    private TaskExecutor downloader;

    private DownloadHandler handler;

    /**
     * Null when CacheDirs throws in the constructor; startDownload then returns null and starts
     * nothing.
     */
    private File downloadDir;

    /**
     * Set in restoreRecords and shared with every DownloadWorker that startDownload creates.
     */
    private FileDownloadInfoDao dao;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates the singleton lazily on the first call; the context passed on any later call is
     * ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static accessor the anonymous callback in startDownload uses to reach the handler.
     */
    public static DownloadHandler getHandler(DownloadManager downloadManager) {
        return downloadManager.handler;
    }

    private DownloadManager(Context context) {
        tasks = new HashMap<>();
        notifications = new HashMap<>();
        // Failures here are swallowed, which leaves appContext and downloadDir null.
        try {
            appContext = context.getApplicationContext();
            downloadDir = CacheDirs.getDownloadDir();
        } catch (Exception e) {
        }
        downloader = new TaskExecutor(ExecutorProvider.getInstance().getExecutor());
        // Bound to the main looper, so notification updates triggered from worker callbacks run on
        // the UI thread.
        handler = new DownloadHandler(this, Looper.getMainLooper());
        // Runs last, after tasks has been allocated, because restored records are put into it.
        restoreRecords(context);
    }

    /**
     * 加载下载记录，并删除过期记录
     */
    private void restoreRecords(Context context) {
        try {
            long now = System.currentTimeMillis();
            dao = DaoHelper.getInstance(context.getApplicationContext()).getFileDownloadInfoDao();
            List<FileDownloadInfo> list = dao.queryBuilder().list();
            if (null != list && list.size() > 0) {
                for (FileDownloadInfo item : list) {
                    if (null != item) {
                        // Example: a record created 73 hours ago exceeds 72 hours (3 ×
                        // DAY_IN_MILLIS), so its file and row are deleted; a record from 71 hours
                        // ago is kept.
                        if (now - item.createTime > DateUtils.DAY_IN_MILLIS * 3) {//超过三天删除
                            FileUtil.delete(item.filePath);
                            dao.delete(item);
                            SourceKitLogger.log("download1", "删除下载记录init：" + item.toString());
                        } else {
                            // Restored tasks get no TaskHandle and are not executed here. They
                            // only let findTask, isDownloaded and openFile see earlier downloads.
                            DownloadTask2 task = new DownloadTask2(item);
                            tasks.put(item.downloadId, task);
                            SourceKitLogger.log("alexchen", "fzDownloadMode url=" + task.getInfo().url);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查写入内存的使用权限
     */
    private boolean checkStoragePermission(Context context) {
        // The permission is checked only below API 19, and a Toast is shown either way; from API
        // 19 on, the method returns true without checking.
        if (Build.VERSION.SDK_INT < 19) {
            if (appContext != null) {
                if (!DeviceUtils2.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(appContext, appContext.getString(R.string.mgmi_apk_download_no_permission_title), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.mgmi_str_start_download), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Cancelling is done as a full delete: the running call, the database row and the partial file
     * are all removed.
     */
    private void cancelTask(String url) {
        deleteTask(url);
    }

    /**
     * 根据url获取文件名
     */
    private String getFileName(@NonNull String url) {
        String fileName = "";
        // Takes the text after the last slash; a url with no slash gives an empty name, so the
        // file path is just the directory.
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if (!TextUtils.isEmpty(fileName)) {
            // Example: "game.APK?v=2" has ".apk" in lower case; cutting at the last dot gives
            // "game", and the result is "game.apk".
            if (fileName.toLowerCase().contains(".apk")) {
                int index = fileName.lastIndexOf(".");
                fileName = fileName.substring(0, index);
                StringBuilder sb = new StringBuilder(fileName);
                sb.append(".").append("apk");
                fileName = sb.toString();
            }
        }
        return fileName;
    }

    /**
     * 直接启动下载
     */
    public String startDownload(@Nullable String id, @NonNull final String url) {
        final String downloadPath = downloadDir == null ? null : downloadDir.getAbsolutePath();
        if (downloadDir == null) {
            return null;
        }
        String downloadId;
        long now = System.currentTimeMillis();
        // Without an id, the current time in milliseconds, written as a decimal string, becomes
        // the id.
        if (TextUtils.isEmpty(id)) {
            downloadId = Long.toString(now);
        } else {
            downloadId = id;
        }
        // If a completed download of the same url still has its file on disk, that file is opened
        // instead of downloaded again, and null is returned.
        DownloadTask2 task = findTask(url);
        if (task != null) {
            if (task.getInfo() != null && task.getInfo().isCompleted()) {
                final String path = task.getInfo().filePath;
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    openFile(url);
                    return null;
                }
            }
        }
        if (notifications != null && notifications.size() > 0) {
            // An existing notification for the url means a download is running. The caller gets
            // back the id, but no task is created for that id.
            if (notifications.containsKey(url)) {
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.mgmi_str_downloading), Toast.LENGTH_SHORT).show();

                } catch (Throwable t) {
                }
                return downloadId;
            }
        }

        // Removes any earlier task for this url, together with its record and file, so the new
        // download starts from byte zero.
        cancelTask(url);
        final FileDownloadInfo record = new FileDownloadInfo();
        record.downloadId = downloadId;
        record.url = url;
        String basePath = TextUtils.isEmpty(downloadPath) ? downloadDir.getAbsolutePath() : downloadPath;
        // Joins the directory and the file name with exactly one separator.
        record.filePath = basePath
                + (basePath.endsWith(File.separator) ? "" : File.separator) + getFileName(url);
        record.currentLength = 0L;
        record.totalLength = 0L;
        record.createTime = now;
        DownloadTask2 newTask = new DownloadTask2(record);
        // deleteTask later passes this handle to downloader.cancel.
        newTask.setHandle(new TaskHandle());
        tasks.put(downloadId, newTask);
        // The worker receives the shared dao and inserts the record before downloading, because a
        // new DownloadTask2 is always active.
        WorkerTask request = new WorkerTask(new DownloadWorker(dao), newTask,
                new TaskCallback<DownloadProgress>() {
                    @Override
                    public void onProgress(Integer... progresses) {
                        if (getHandler(DownloadManager.this) != null) {
                            // DownloadHandler treats code 1 as a progress update; this object
                            // carries only the percentage and the url.
                            getHandler(DownloadManager.this).sendMessage(getHandler(DownloadManager.this).obtainMessage(1, new DownloadProgress().setProgress(progresses[0]).setUrl(url)));
                        }
                    }

                    @Override
                    public void onStart() {
                        // Reports the download start with the record's id and target path.
                        ConversionReporter.getInstance().report(DownloadManager.getAppContext(), record.downloadId, ConversionConstants.CONVERTION_TYPE_DOWNLOAD_START, null, record.filePath);
                    }

                    @Override
                    public void onResult(DownloadProgress result) {
                        if (getHandler(DownloadManager.this) != null) {
                            // Code 2 carries the worker's final DownloadProgress. Its error and
                            // message fields decide which branch the handler takes.
                            getHandler(DownloadManager.this).sendMessage(getHandler(DownloadManager.this).obtainMessage(2, result));
                        }
                    }
                }
        );

        // Without permission the task stays registered but never runs, and the id is still
        // returned.
        if (checkStoragePermission(appContext)) {
            downloader.execute(request, newTask.getHandle());
        }
        return downloadId;
    }

    /**
     * Removes only the first task whose record url matches. Returns false when the url is empty or
     * nothing matches.
     */
    public boolean deleteTask(String url) {
        if (!TextUtils.isEmpty(url) && null != tasks) {
            Iterator<Map.Entry<String, DownloadTask2>> itr = tasks.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, DownloadTask2> entry = itr.next();
                if (null == entry) {
                    continue;
                }
                DownloadTask2 task = entry.getValue();
                if (null == task) {
                    continue;
                }
                FileDownloadInfo record = task.getInfo();
                if (null == record) {
                    continue;
                }
                if (TextUtils.equals(url, record.url)) {
                    if (task.getHandle() != null) {
                        // Cancels the run before the row and file are deleted.
                        downloader.cancel(task.getHandle());
                    }
                    try {
                        dao.delete(record);
                        FileUtil.delete(record.filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing through the iterator keeps the ongoing scan valid.
                    itr.remove();
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    public FileDownloadInfo findRecord(String url) {
        // Linear scan where the first match by url wins; any exception thrown during iteration
        // makes the method return null.
        if (!TextUtils.isEmpty(url) && null != tasks) {
            try {
                for (Map.Entry<String, DownloadTask2> entry : tasks.entrySet()) {
                    if (null == entry) {
                        continue;
                    }
                    DownloadTask2 task = entry.getValue();
                    if (null == task) {
                        continue;
                    }
                    FileDownloadInfo record = task.getInfo();
                    if (null == record) {
                        continue;
                    }
                    if (TextUtils.equals(url, record.url)) {
                        return record;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return null;
    }

    @Nullable
    public DownloadTask2 findTask(String url) {
        // Same scan as findRecord, but returns the task, which also gives access to its handle.
        if (!TextUtils.isEmpty(url) && null != tasks) {
            try {
                for (Map.Entry<String, DownloadTask2> entry : tasks.entrySet()) {
                    if (null == entry) {
                        continue;
                    }
                    DownloadTask2 task = entry.getValue();
                    if (null == task) {
                        continue;
                    }
                    FileDownloadInfo record = task.getInfo();
                    if (null == record) {
                        continue;
                    }
                    if (TextUtils.equals(url, record.url)) {
                        return task;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return null;
    }

    /**
     * True only when a record for the url is marked completed and its file still exists on disk.
     */
    public boolean isDownloaded(String url) {
        FileDownloadInfo record = findRecord(url);
        if (record != null && record.isCompleted()) {
            if (FileUtil.exists(record.filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the recorded path to InstallUtil; does nothing when there is no record or the path is
     * empty.
     */
    public void openFile(String url) {
        FileDownloadInfo record = findRecord(url);

        if (record != null) {
            String path = record.filePath;
            if (!TextUtils.isEmpty(path)) {
                InstallUtil.install(appContext, path);
            }
        }
    }

    @NonNull
    public Logger2 getNotification(@NonNull String url) {
        // Reuses the url's existing notification; otherwise it creates, initialises and registers
        // one whose notifyId is a random value from 0 to 9999.
        if (notifications.containsKey(url)) {
            return notifications.get(url);
        }
        int id = new Random().nextInt(10000);
        Logger2 notify = new Logger2(appContext, new Random().nextInt(10000));
        notify.notifyId = id;
        notify.init();
        notifications.put(url, notify);
        return notify;
    }

    public void removeNotification(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        notifications.remove(url);
    }

    public static class DownloadHandler extends Handler {
        /**
         * Weak reference so the handler does not keep the manager alive; messages that arrive
         * after the manager is collected are ignored.
         */
        private WeakReference<DownloadManager> managerRef;

        public DownloadHandler(DownloadManager downloadManager, Looper looper) {
            super(looper);
            managerRef = new WeakReference<>(downloadManager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (managerRef == null) {
                return;
            }
            DownloadManager downloadManager = managerRef.get();
            if (downloadManager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    DownloadProgress progress = (DownloadProgress) msg.obj;
                    if (progress != null) {
                        String url = progress.getUrl();
                        Logger2 notify = downloadManager.getNotification(url);
                        String taskId = progress.getTaskId();
                        notify.setState(false, true);
                        notify.update(taskId, url, null, null, progress.getProgress());
                    }
                    break;
                case 2:
                    DownloadProgress result = (DownloadProgress) msg.obj;
                    if (null != result) {
                        String url = result.getUrl();
                        Logger2 notify = downloadManager.getNotification(url);
                        String taskId = result.getTaskId();
                        // Success means both error and message are null. A message without an
                        // error is shown as status text. Anything with an error is shown as a
                        // failure.
                        if (result.getError() == null && result.getMessage() == null) {
                            notify.setState(false, true);
                            notify.update(taskId, url, null, "下载完成", 100);
                            // The completion conversion is reported only when the result carries a
                            // task id. The package name is read from the downloaded archive.
                            if (!TextUtils.isEmpty(result.taskId)) {
                                String packageName = downloadManager.getPackageName(result.filePath);
                                ConversionReporter.getInstance().report(getAppContext(), result.taskId, ConversionConstants.CONVERTION_TYPE_DOWNLOAD_COMPLETE, packageName, result.filePath);
                            }
                            // The notification is finished and forgotten before the file is
                            // opened, so a later startDownload for this url no longer sees it as
                            // in progress.
                            notify.finish();
                            downloadManager.removeNotification(url);
                            downloadManager.openFile(url);
                        } else if (result.getMessage() != null && result.getError() == null) {
                            notify.setState(false, true);
                            notify.update(taskId, url, null, result.getMessage(), result.getProgress());
                        } else {
                            notify.setState(true, false);
                            notify.update(taskId, url, null, "下载失败", result.getProgress());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Parses the archive at apkPath without installing it. Returns null when parsing fails or
     * gives no application info.
     */
    @Nullable
    public String getPackageName(@NonNull String apkPath) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            if (null != packageInfo && null != packageInfo.applicationInfo) {
                return packageInfo.applicationInfo.packageName;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
