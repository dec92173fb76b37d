/*
 * Wraps the Aria download engine to create, resume, stop and cancel HLS (m3u8) video downloads,
 * and passes engine events on to registered TaskCallback listeners. Each task is built with a
 * TsUrlConverter that rebuilds absolute segment URLs from the playlist address. A download address
 * can go through the TitanProxy local proxy, and on resume the proxied key is turned back into a
 * freshly signed upstream URL. The downloading and downloaded lists kept in CacheStore are shared
 * state: the network listener marks their entries, getTaskVideoSize reads them, and onTaskComplete
 * moves finished entries from one to the other. All access goes through the getInstance singleton,
 * so the network listener is registered only once.
 */
package app.preload;

import android.net.Uri;

import titan.proxy.core.TitanProxy;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.download.target.HttpNormalTarget;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.arialyy.aria.core.scheduler.M3U8PeerTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DownloadTaskEntity;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.AppConfig;
import app.util.LogUtil;
import store.CacheStore;
import app.dmp.report.DmpReporter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;

/**
 * Serves as both the Aria task listener and the per-segment peer listener; getDownloadReceiver
 * passes this object to Aria.download, and addListener registers it for events.
 */
@QAPMInstrumented
public class VideoDownloadManager implements DownloadTaskListener, M3U8PeerTaskListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile VideoDownloadManager instance = null;

    public static final int STATE_WAITING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STOPPED = 3;

    /**
     * Gets one entry for each createTask call and is never pruned by the code shown here.
     */
    public List<DownloadTaskEntity> createdTasks = new ArrayList<>();
    public List<DownloadTaskEntity> tasks = new ArrayList<>();
    private List<TaskCallback> listeners = new ArrayList<>();
   /**
    * Read once in the constructor; createTask's proxy switch uses this captured copy, not the
    * current saved config.
    */
   private final AppConfigBean appConfig;
    /**
     * Built once when the class loads, through the QAPM OkHttp instrumentation.
     */
    public static OkHttpClient httpClient = QAPMOkHttp3Instrumentation.init();

    public static VideoDownloadManager getInstance() {
        //返回对象而且是当前类的对象
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the outer check and acquiring the monitor.
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }


    private VideoDownloadManager() {
        // Cached for the life of the singleton, so later config changes do not reach the
        // createTask decision.
        appConfig = CacheStore.getInstance().getAppConfig("");
        //监听网络切换
        NetworkUtils.registerNetworkStatusChangedListener(new NetworkUtils.OnNetworkStatusChangedListener() {

            @Override
            public void onDisconnected() {
                // Marks every cached downloading entry with state 2 without touching the engine's
                // own tasks.
                UserHistoryModel downloading = CacheStore.getInstance().getDownloading();
                if (downloading != null) {
                    List<AlbumModel> downloadingModels = downloading.getHistoryList();
                    if (downloadingModels != null) {
                        for (int i = 0; i < downloadingModels.size(); i++) {
                            AlbumModel downloadingModel = downloadingModels.get(i);
                            downloadingModel.getDownloadTaskEntity().setTaskState(2);
                        }
                    }
                }
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                // Checked again because the callback's network type alone does not confirm that
                // the device can reach the network.
                if (NetworkUtils.isConnected()) {
                        // On a non-WiFi connection with mobile data disallowed, all downloads are
                        // stopped and the cached entries are marked with state 2.
                        // the rule as saved now (the drawer's switch saves it), not the copy read when this was built
                        if(networkType != NetworkUtils.NetworkType.NETWORK_WIFI && !CacheStore.getInstance().getAppConfig("").isAllowTraffic()){
                            //如果当前不允许流量，立马停止所有任务
                            stopAllTasks();

                            UserHistoryModel downloading = CacheStore.getInstance().getDownloading();
                            if (downloading != null) {
                                List<AlbumModel> downloadingModels = downloading.getHistoryList();
                                if (downloadingModels != null) {
                                    for (int i = 0; i < downloadingModels.size(); i++) {
                                        AlbumModel downloadingModel = downloadingModels.get(i);
                                        downloadingModel.getDownloadTaskEntity().setTaskState(2);
                                    }
                                }
                            }
                        }
                }
            }

        });
    }

    /**
     * If Aria.download throws (for example before Aria has been initialised), it initialises Aria
     * with the application context and tries again once. A second failure propagates to the
     * caller.
     */
    private DownloadReceiver getDownloadReceiver() {
        try {
            return Aria.download(this);
        } catch (Exception e) {
            Aria.init(App.getWeakInstance().getContext());
            return Aria.download(this);
        }
    }

    /**
     * Signs by AES-encrypting "APP_ID|APP_KEY|currentMillis" with APP_KEY and URL-encoding the
     * result. The timestamp changes on every call, so each call gives a different sign.
     */
    private String signUrl(String origUrl) {
        String sign = EncodeUtils.urlEncode(DmpReporter.encryptAes(AppConfig.APP_ID + "|" + AppConfig.APP_KEY + "|" + System.currentTimeMillis(), AppConfig.APP_KEY));
        String destUrl = origUrl + (origUrl.contains("?") ? "&" : "?") + "sign=" + sign + "&app_id=" + AppConfig.APP_ID;

        return destUrl;
    }

    /**
     * Looks the task up by linear search of the cached downloading list; returns 0 when the list
     * is missing or no entry has that task id.
     */
    private long getTaskVideoSize(long taskId) {
        UserHistoryModel downloading = CacheStore.getInstance().getDownloading();
        if (downloading != null) {
            List<AlbumModel> downloadingModels = downloading.getHistoryList();
            if (downloadingModels != null) {
                for (int i = 0; i < downloadingModels.size(); i++) {
                    AlbumModel downloadingModel = downloadingModels.get(i);
                    if (downloadingModel.getDownloadTaskEntity().getTaskId() == taskId) {
                        return downloadingModel.getDownloadTaskEntity().getVideoSize();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Turns the relative segment paths in a playlist into absolute URLs. The default converter is
     * turned off wherever this class is installed, so this is the only source of segment URLs.
     */
    public static class TsUrlConverter implements IVodTsUrlConverter {

        @Override
        public List<String> convert(String m3u8Url, List<String> tsList) {
            List<String> temp = new ArrayList<>();
            URL url= null;
            try {
                url = new URL(m3u8Url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (tsList != null && tsList.size() != 0) {
                // Only the first segment decides the layout; every entry is then given the same
                // prefix.
                boolean isApi2 = tsList.get(0).startsWith("/hls");
                String prefixPath = "";
                String proto = url.getProtocol();
                String host = url.getHost();
                int port = url.getPort();
                String path = url.getPath();
                if(url.getHost().startsWith("127")){
                    prefixPath = "http://"+url.getHost()+":"+url.getPort();
                }else if (isApi2) {
                    prefixPath = "http://" + url.getHost();
                } else {
                    // getPort returns -1 when the URL names no port, so the port part is left out
                    // rather than written as ":-1".
                    if (port == -1) {
                        prefixPath = proto + "://" + host + path;
                    } else {
                        prefixPath = proto + "://" + host + ":" + port + path;
                    }

                    int lastSlashIndex = prefixPath.lastIndexOf('/');
                    //忽略不存在/的情况
                    if (lastSlashIndex != -1) {
                        //只保留最后一条/之前的内容
                        prefixPath = prefixPath.substring(0, lastSlashIndex + 1);
                    }
                }
                for (String ts : tsList) {
                    LogUtil.logError("--------------", prefixPath + ts);
                    temp.add(prefixPath + ts);
                }
                LogUtil.logError("--------------", m3u8Url);
            }
            // Empty when tsList is null or empty.
            return temp;
        }
    }


    /**
     * Re-attaches a fresh m3u8 option (converter, index file, cached size) to the stored task,
     * rewrites its URL if needed, then resumes it. Returns false when the task has no key or the
     * URL update throws, and true otherwise, including when the task was already running.
     */
    public boolean resumeM3u8Task(long taskId) {
        HttpNormalTarget httpNormalTarget = getDownloadReceiver().load(taskId);
        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        m3U8VodOption.setUseDefConvert(false);
        m3U8VodOption.setVodTsUrlConvert(new TsUrlConverter());
        m3U8VodOption.generateIndexFile();
        // The size comes from the cached downloading list, so 0 is set when the task is not listed
        // there.
        m3U8VodOption.setFileSize(getTaskVideoSize(taskId));
        httpNormalTarget.m3u8VodOption(m3U8VodOption);

        // The option has already been attached by this point, so a false return still leaves it on
        // the target.
        if(httpNormalTarget.getEntity().getKey()==null){
            return false;
        }

        String key = "";
        // A key that contains the loopback address is a proxy URL from an earlier session, so it
        // is not reused as it stands.
        if (httpNormalTarget.getEntity().getKey().contains("127.0.0.1")) {
            //本地代理地址：取回原始地址，重新签名后再交给 SDK
            String originalUrl = TitanProxy.getRawUrl(httpNormalTarget.getEntity().getKey());
            LogUtil.logError("VideoDownloadManager", "TitanSDKCore.getRawUrl:" + originalUrl);
            Uri uri = Uri.parse(originalUrl);
            String requestUrl;
            // Only the "auth" query parameter survives; every other parameter of the recovered
            // address is dropped before signing.
            // The host keeps its port, so a resumed task reaches the same server.
            requestUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getPath() + "?auth=" + uri.getQueryParameter("auth");
            key = signUrl(requestUrl);
            LogUtil.logError("VideoDownloadManager", "TitanSDKCore.getVodUrl:" + key);
            // Spaces left after signing are percent-encoded by hand before the URL goes back
            // through the proxy.
            key = key.replaceAll(" ", "%20");
            LogUtil.logError("VideoDownloadManager", "TitanSDKCore.replace:" + key);
            String cfg = "{\"SCHED_BOOT_LEN\":400000,\"SCHED_BOOT_TIMEOUT\":2500}";
            // Uses the same proxy boot settings as createTask, so a resumed task is proxied the
            // same way as a new one.
            key = TitanProxy.buildProxyUrl(key, cfg);
        } else {
            key = httpNormalTarget.getEntity().getKey();
        }
        try {
            httpNormalTarget.updateUrl(key);
        } catch (Exception e) {
            return false;
        }
        if (!httpNormalTarget.isRunning()) {
            httpNormalTarget.resume();
        }
        return true;
    }

    public void addListener(TaskCallback listener) {
        // Registers with Aria only when the first listener arrives. The list allows duplicates, so
        // a listener added twice gets each event twice.
        if (listeners.size() == 0) {
            getDownloadReceiver().register();
        }
        listeners.add(listener);
    }

    public void removeListener(TaskCallback listener) {
        listeners.remove(listener);
    }

    public void removeAllTasks() {
        getDownloadReceiver().removeAllTask(true);
    }

    /**
     * Tries every id even after one fails; the result is true only if every resume succeeded, and
     * true for an empty list.
     */
    public boolean resumeTasks(List<Long> taskIds) {
        boolean result = true;
        for (Long taskId : taskIds) {
            if (!resumeM3u8Task(taskId)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Attaches the same converter and index settings as resumeM3u8Task, taking the size from the
     * given entity, but neither resumes nor re-signs the task.
     */
    public void reconfigureM3u8Task(DownloadTaskEntity taskEntity) {
        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        m3U8VodOption.setUseDefConvert(false);
        m3U8VodOption.setVodTsUrlConvert(new TsUrlConverter());
        m3U8VodOption.generateIndexFile();
        m3U8VodOption.setFileSize(taskEntity.getVideoSize());
        getDownloadReceiver().load(taskEntity.getTaskId()).m3u8VodOption(m3U8VodOption);
    }

    public DownloadTaskEntity createTask(String originUrl, String videoid) {
        String videoUrl;
        // A switch value of 0 routes the download through the local proxy; any other value
        // downloads from the original URL.
        if(appConfig.getTitanSwitch()==0){
            String cfg = "{\"SCHED_BOOT_LEN\":400000,\"SCHED_BOOT_TIMEOUT\":2500}";
            videoUrl = TitanProxy.buildProxyUrl(originUrl, cfg);
        }else{
            videoUrl = originUrl;
        }

        File userDir = App.getWeakInstance().getContext().getExternalFilesDir("video");
        if (!userDir.exists()) {
            try {
                userDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The playlist is saved as "<external files>/video/<videoid>.m3u8", so the same videoid
        // always maps to the same path.
        String filePath = userDir.getAbsolutePath() + "/" + videoid + ".m3u8";
        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        m3U8VodOption.setUseDefConvert(false);
        m3U8VodOption.setVodTsUrlConvert(new TsUrlConverter());
        m3U8VodOption.generateIndexFile();

        long taskId;
        // The device MD5 is stored as the task's extend field; create() returns the id that all
        // later load(taskId) calls use.
        taskId = getDownloadReceiver().load(videoUrl)
                .setFilePath(filePath, true)
                .setExtendField(DmpReporter.getDeviceMd5())
                .m3u8VodOption(m3U8VodOption).create();
        DownloadTaskEntity downloadTaskEntity = new DownloadTaskEntity();
        downloadTaskEntity.setTaskId(taskId);
        downloadTaskEntity.setPath(filePath);
        downloadTaskEntity.setName(videoid);
        // The play link saved is the possibly proxied URL, which is why onTaskComplete compares
        // both the task key and its raw URL against it.
        downloadTaskEntity.setPlayLink(videoUrl);
        createdTasks.add(downloadTaskEntity);
        return downloadTaskEntity;
    }

    public long getProgress(long taskId) {
        // Each query loads the target again from the receiver by task id.
        return getDownloadReceiver().load(taskId).getEntity().getCurrentProgress();
    }

    public boolean isTaskRunning(long taskId) {
        boolean result = getDownloadReceiver().load(taskId).isRunning();
        return result;
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
    }

    @Override
    public void onPre(DownloadTask task) {

    }

    @Override
    public void onTaskPre(DownloadTask task) {

    }

    @Override
    public void onWait(DownloadTask task) {

    }

    @Override
    public void onTaskStart(DownloadTask task) {

    }

    @Override
    public void onTaskRunning(DownloadTask task) {

        LogUtil.logError("---------", "convertSpeed:" + task.getConvertSpeed() + "   percent:" + task.getPercent() + "    convertCurrentProgress:" + task.getConvertCurrentProgress());

        // Forwards each progress tick to every listener, in the order they were added.
        for (TaskCallback tmp : listeners) {
            tmp.onRunning(task);
        }
    }

    @Override
    public void onTaskResume(DownloadTask task) {

    }

    @Override
    public void onTaskStop(DownloadTask task) {
        for (TaskCallback tmp : listeners) {
            tmp.onStop2(task);
        }
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        LogUtil.logError(getClass().toString(), "onTaskCancel");
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // Listeners receive only the task; the exception is not passed on.
        for (TaskCallback tmp : listeners) {
            tmp.onFail(task);
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        // Moves every cached downloading entry whose play link matches the finished task into the
        // downloaded list before listeners hear about it, so a listener that reads the cache sees
        // the move already done.
        UserHistoryModel downloaded = CacheStore.getInstance().getDownloading();
        if (downloaded != null) {
            List<AlbumModel> downloadModels = downloaded.getHistoryList();
            if (downloadModels != null) {
                for (int i = 0; i < downloadModels.size(); i++) {
                    AlbumModel downloadModel = downloadModels.get(i);
                    // Recovers the upstream URL behind a proxy key, so an entry matches whether it
                    // stored the proxied or the direct address.
                    String key =  TitanProxy.getRawUrl(task.getKey());
                    if (isSameUrl(downloadModel.getDownloadTaskEntity().getPlayLink(), task.getKey()) || isSameUrl(downloadModel.getDownloadTaskEntity().getPlayLink(), key)) {
                        CacheStore.getInstance().removeDownloading(downloadModel.getDownloadTaskEntity().getName());
                        CacheStore.getInstance().addDownloaded(downloadModel);
                    }
                }
            }
        }

        for (TaskCallback tmp : listeners) {
            tmp.onComplete(task);
        }
    }

    public boolean isSameUrl(String key1, String key2) {
        Uri originalUrl1 = Uri.parse(key1);
        Uri originalUrl2 = Uri.parse(key2);
        key1 = originalUrl1.getScheme() + "://" + originalUrl1.getHost() + originalUrl1.getPath();
        key2 = originalUrl2.getScheme() + "://" + originalUrl2.getHost() + originalUrl2.getPath();
        if (Objects.equals(key1, key2)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPeerStart(String m3u8Url, String peerPath, int peerIndex) {

    }

    /**
     * Segment failures are only logged here; nothing is passed on to TaskCallback listeners.
     */
    @Override
    public void onPeerFail(String m3u8Url, String peerPath, int peerIndex) {
        LogUtil.logError("onPeerFail", "m3u8Url:" + m3u8Url + " peerPath:" + peerPath + "peerIndex:" + peerIndex);
    }

    @Override
    public void onPeerComplete(String m3u8Url, String peerPath, int peerIndex) {

    }

    public void stopAllTasks() {
        getDownloadReceiver().stopAllTask();
    }

    public void stopTask(long taskId) {
        HttpNormalTarget httpNormalTarget = getDownloadReceiver().load(taskId);
        // Stops only a running task, so stopping an idle task does nothing.
        if (httpNormalTarget.isRunning()) {
            httpNormalTarget.stop();
        }
    }

    public void cancelTask(long taskId) {
        HttpNormalTarget httpNormalTarget = getDownloadReceiver().load(taskId);
        // Cancels unconditionally, whatever state the task is in.
        httpNormalTarget.cancel();
    }

    /**
     * Receives events forwarded from Aria: onRunning for each progress tick, onStop2 when a task
     * stops, onFail on failure and onComplete after the cache has been updated.
     */
    public interface TaskCallback {
        public void onComplete(DownloadTask task);

        public void onRunning(DownloadTask task);

        public void onFail(DownloadTask task);

        public void onStop2(DownloadTask task);
    }
}
