package app.core.player.cache;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media.player.proxy.ProxyServer;

/**
 * Warms the video cache for the short-video feeds: each page's video gets its first bytes fetched
 * through ProxyServer ahead of time, one task at a time. While the feed scrolls, tasks away from
 * the scroll direction are held back; getPlayUrl hands out the proxy address of a video and drops
 * its preload task so the player gets the connection.
 */
public class PreloadManager {

    /** Bytes fetched ahead for each video. */
    public static final long PRELOAD_LENGTH = 512 * 1024;

    private static volatile PreloadManager instance;

    private final ProxyServer proxy;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "video-preload");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, PreloadTask> tasks = new LinkedHashMap<>();
    private boolean paused;

    private PreloadManager(Context context) {
        proxy = ProxyServer.getProxy(context.getApplicationContext());
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager(context);
                }
            }
        }
        return instance;
    }

    /** Same as getInstance. */
    public static PreloadManager with(Context context) {
        return getInstance(context);
    }

    /** Queues the first bytes of url, the video at position in the feed. */
    public synchronized void addPreloadTask(String url, int position) {
        if (url == null || url.isEmpty() || tasks.containsKey(url) || proxy.isCached(url)) {
            return;
        }
        PreloadTask task = new PreloadTask(url, position);
        tasks.put(url, task);
        if (!paused) {
            task.submit();
        }
    }

    /** Same as addPreloadTask. */
    public void preload(String url, int position) {
        addPreloadTask(url, position);
    }

    public synchronized void removePreloadTask(String url) {
        PreloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** Same as removePreloadTask. */
    public void stop(String url) {
        removePreloadTask(url);
    }

    public synchronized void removeAllPreloadTask() {
        for (PreloadTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    /**
     * Holds back the tasks the user is scrolling away from: those after position when scrolling
     * back, those before it otherwise.
     */
    public synchronized void pausePreload(int position, boolean isReverseScroll) {
        paused = true;
        for (PreloadTask task : tasks.values()) {
            boolean away = isReverseScroll ? task.position > position : task.position < position;
            if (away) {
                task.cancel();
            }
        }
    }

    /**
     * Runs the tasks in the scroll direction again: those before position when scrolling back,
     * those after it otherwise.
     */
    public synchronized void resumePreload(int position, boolean isReverseScroll) {
        paused = false;
        for (PreloadTask task : tasks.values()) {
            boolean ahead = isReverseScroll ? task.position < position : task.position > position;
            if (ahead) {
                task.submit();
            }
        }
    }

    /** The address to play url from; its preload stops so the player has the source to itself. */
    public String getPlayUrl(String url) {
        removePreloadTask(url);
        return proxy.getProxyUrl(url);
    }

    public boolean isPreloaded(String url) {
        return proxy.isCached(url);
    }

    private final class PreloadTask implements Runnable {
        final String url;
        final int position;
        private AtomicBoolean cancelled = new AtomicBoolean();
        private Future<?> future;

        PreloadTask(String url, int position) {
            this.url = url;
            this.position = position;
        }

        void submit() {
            if (future != null && !future.isDone()) {
                return;
            }
            cancelled = new AtomicBoolean();
            future = executor.submit(this);
        }

        void cancel() {
            cancelled.set(true);
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            AtomicBoolean flag = cancelled;
            if (!flag.get()) {
                proxy.preload(url, PRELOAD_LENGTH, flag);
            }
        }
    }
}
