package com.cydarex.qkvideo.ui.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.api.ApiService;
import app.preload.VideoDownloadManager;
import store.CacheStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device around the download tests: what the installer and the user grant, the network the phone is on, a
 * slow link, and the boot config as the app's start saves it.
 */
public final class DownloadHost {
    private DownloadHost() {
    }

    /** Permissions granted (INTERNET and the network state at install, storage by the user), the phone on Wi-Fi. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // the phone's storage, mounted with 16 GB free
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 8 << 20, 4 << 20, 4 << 20);
        stallLink(false);
        network(ConnectivityManager.TYPE_WIFI);
        // a fresh install: the stores and the download library's tasks outlive a test in this JVM
        CacheStore.getInstance().clearDownloading();
        CacheStore.getInstance().clearDownloaded();
        com.arialyy.aria.core.download.DownloadReceiver aria = Aria.download(app);
        if (aria.getTaskList() != null) {
            for (com.arialyy.aria.core.download.DownloadEntity left : aria.getTaskList()) aria.load(left.getId()).cancel(true);
        }
        TestHost.idleUntil("no download left", () -> {
            java.util.List<com.arialyy.aria.core.download.DownloadEntity> left = aria.getTaskList();
            return left == null || left.isEmpty();
        });
    }

    /** The download tasks the library ran in this test, as it hands them to the app's callbacks. */
    private static final Set<DownloadTask> RAN_TASKS = new HashSet<>();
    private static final VideoDownloadManager.TaskCallback RAN = new VideoDownloadManager.TaskCallback() {
        @Override public void onComplete(DownloadTask task) { RAN_TASKS.add(task); }
        @Override public void onRunning(DownloadTask task) { RAN_TASKS.add(task); }
        @Override public void onFail(DownloadTask task) { }
        @Override public void onStop2(DownloadTask task) { }
    };

    /**
     * The test's downloads end with it, as with the process that ran them: the link comes back and each task's
     * loader is stopped (the library's play-while-downloading loader keeps its thread spinning after its task
     * finishes until it is stopped, and so would take a core from every later test in this JVM).
     */
    public static void end() {
        stallLink(false);
        RAN_TASKS.forEach(DownloadTask::stop);
        RAN_TASKS.clear();
    }

    /**
     * The phone moves to Wi-Fi or mobile data and the system says so. The process's connectivity receiver (the
     * utility library's, registered once per process) hears it in every test, as it would on the one Application
     * of a process.
     */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        int subtype = type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        BroadcastReceiver receiver = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(DownloadHost.class.getClassLoader(), "com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver"),
                "getInstance");
        if (!shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(receiver)) {
            app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idleUntil("the network change", () -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** The link for video segments stalls (downloads keep running and get nowhere) or comes back. */
    public static void stallLink(boolean stall) {
        StallingLink.stall(stall);
    }

    /**
     * The backend's boot config for the channel, saved and applied as the app's start does (ad settings too); the
     * download tasks run from then on are kept for {@link #end()}.
     */
    public static AppConfigBean boot(String channel) {
        AppConfigBean config = HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig(channel).blockingFirst().getData();
        CacheStore.getInstance().saveAppConfig(config);
        Map<String, Integer> settings = new HashMap<>();
        if (config.getAdSwitch() == 1 && config.getAdBoot() != null) {
            for (AdPositionBean.ListBean bean : config.getAdBoot()) settings.put(bean.getPosition(), bean.getState());
        }
        App.getWeakInstance().setSettingsMap(settings);
        VideoDownloadManager.getInstance().removeListener(RAN);
        VideoDownloadManager.getInstance().addListener(RAN);
        return config;
    }

    /** The text of the latest toast, as the user reads it, or null. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    private static String text(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = text(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** How many requests the backend has had on the path. */
    public static long requests(String path) {
        try (java.io.InputStream in = new java.net.URL(TestHost.backend() + "_requests").openStream()) {
            com.google.gson.JsonElement log = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            com.google.gson.JsonArray list = log.isJsonArray() ? log.getAsJsonArray() : log.getAsJsonObject().getAsJsonArray("data");
            long n = 0;
            for (com.google.gson.JsonElement e : list) if (path.equals(e.getAsJsonObject().get("path").getAsString())) n++;
            return n;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What the play page's download drawer does for a tapped episode (an Aria task on the backend's playlist,
     * the album in the downloading list), for the screens that come after it; returns the stored album.
     */
    public static com.cydarex.qkvideo.bean.AlbumModel<?> startDownload(String albumId, int episode) {
        com.cydarex.qkvideo.bean.AlbumModel<?> album = HttpUtils.INSTANCE.createByGson(ApiService.class)
                .getAlbumDetail(albumId, "0").blockingFirst().getData();
        album.setmCurrPlaySource(album.getSourceList().get(0));
        com.cydarex.qkvideo.bean.PlayEpisodesModel chosen = album.getSourceList().get(0).getEpisodes().get(episode);
        album.setmCacheEpisodes(chosen);
        com.cydarex.qkvideo.bean.DownloadTaskEntity task = app.preload.VideoDownloadManager.getInstance()
                .createTask(chosen.getPlayLink(), chosen.getGlobalVid());
        task.setRawUrl(chosen.getPlayLink());
        album.setDownloadTaskEntity(task);
        CacheStore.getInstance().addDownloading(album);
        return album;
    }

    /** A download the user started and paused: in the list, its task stopped (the segment link stays stalled). */
    public static com.cydarex.qkvideo.bean.AlbumModel<?> pausedDownload(String albumId, int episode) {
        app.preload.VideoDownloadManager manager = app.preload.VideoDownloadManager.getInstance();
        stallLink(true);
        com.cydarex.qkvideo.bean.AlbumModel<?> album = startDownload(albumId, episode);
        long task = album.getDownloadTaskEntity().getTaskId();
        TestHost.idleUntil("the download running", () -> manager.isTaskRunning(task));
        manager.stopTask(task);
        TestHost.idleUntil("the download paused", () -> !manager.isTaskRunning(task));
        return album;
    }

    /** A download done while a screen listened to the manager (as the drawer does while open). */
    public static com.cydarex.qkvideo.bean.AlbumModel<?> finishedDownload(String albumId, int episode) {
        app.preload.VideoDownloadManager.TaskCallback screen = new app.preload.VideoDownloadManager.TaskCallback() {
            @Override
            public void onComplete(com.arialyy.aria.core.task.DownloadTask task) {
            }

            @Override
            public void onRunning(com.arialyy.aria.core.task.DownloadTask task) {
            }

            @Override
            public void onFail(com.arialyy.aria.core.task.DownloadTask task) {
            }

            @Override
            public void onStop2(com.arialyy.aria.core.task.DownloadTask task) {
            }
        };
        app.preload.VideoDownloadManager.getInstance().addListener(screen);
        try {
            com.cydarex.qkvideo.bean.AlbumModel<?> album = startDownload(albumId, episode);
            String vid = album.getmCacheEpisodes().getGlobalVid();
            TestHost.idleUntil("the download done", () -> CacheStore.getInstance().findDownloaded(albumId) != null
                    && CacheStore.getInstance().findDownloaded(albumId).getCacheEpisodesList().stream().anyMatch(e -> vid.equals(((com.cydarex.qkvideo.bean.PlayEpisodesModel) e).getGlobalVid())));
            return CacheStore.getInstance().findDownloaded(albumId);
        } finally {
            app.preload.VideoDownloadManager.getInstance().removeListener(screen);
        }
    }
}
