/*
 * A singleton worker driven by a timer turns play links into stream URLs, one bean at a time.
 * Callers add beans with enqueue or enqueueUrgent. Every 200 ms, when no request is in flight,
 * loadNext takes the next bean, preferring cacheQueue over queue, and starts a fresh
 * PlayerFxController for it. The controller's callback stores the URL or the error on that bean,
 * sends it to fxListeners or cacheListeners, and clears loading so a later tick can start the next
 * request. A request that gets no answer for about five seconds is put back on cacheQueue.
 */
package app.preload;

import android.content.Context;

import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.FxPlayerBean;

import app.player.fx.PlayerFxController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class FxPreloadManager {
    /**
     * Volatile, so the double-checked lock in getInstance cannot publish a half-built instance.
     */
    private static volatile FxPreloadManager instance;

    private Context appContext;

    private PlayerFxController loader;

    private List<FxResponseListener> fxListeners = new ArrayList<>();

    private List<FxResponseListener> cacheListeners = new ArrayList<>();

    /**
     * Holds urgent beans and timed-out requests; loadNext empties it before it looks at queue.
     */
    public List<FxPlayerBean> cacheQueue = new ArrayList<>();

    /**
     * Holds ordinary preload beans, served in arrival order only while cacheQueue is empty.
     */
    public List<FxPlayerBean> queue = new ArrayList<>();

    private Timer timer;

    /**
     * The bean in flight, or the last one handled; callbacks write into it, and loadNext compares
     * the next queue head against it.
     */
    private FxPlayerBean current;

    /**
     * Play link of the newest urgent bean. Only a result for this link, on an urgent bean, is sent
     * to fxListeners.
     */
    private String playingLink;

    private boolean loading = false;

    /**
     * Counts ticks seen while loading is true; it is reset whenever a new controller is attached.
     */
    private int retryCount = 0;

    public interface FxResponseListener {
        void onFailed2(FxPlayerBean bean);

        void onDefinition2(FxPlayerBean bean);

        void onReceiveUrl2(FxPlayerBean bean);
    }

    private FxPreloadManager() {
        init();
    }

    public static FxPreloadManager getInstance() {
        if (instance == null) {
            synchronized (FxPreloadManager.class) {
                if (instance == null) {
                    instance = new FxPreloadManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        appContext = App.getWeakInstance().getContext();
        attachLoaderListener();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    loadNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Polls the queues every 200 ms
        timer.schedule(task, 0L, 200L);
    }

    /**
     * A new controller is built for each request, and the previous one destroyed, so callbacks
     * always report against the current bean. A result reaches fxListeners only if the bean is
     * urgent and its link is still playingLink. Otherwise it goes to cacheListeners.
     */
    private void attachLoaderListener() {
        final PlayerFxController controller = new PlayerFxController();
        if (loader != null) {
            loader.onDestroy();
        }
        loader = controller;
        retryCount = 0;
        loader.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onReceiveUrl(String s) {
                // Callbacks from a controller that has since been replaced are dropped, so a late
                // answer cannot overwrite the newer current bean or clear loading for it.
                if (loader != controller) {
                    return;
                }
                current.setUrl(s);
                // Example: enqueueUrgent(A) followed by enqueueUrgent(B) leaves playingLink at B's
                // link, so A's URL goes to cacheListeners.
                if (Objects.equals(current.getPlayLink(), playingLink) && current.isUrgent()) {
                    for (FxResponseListener listener : fxListeners) {
                        listener.onReceiveUrl2(current);
                    }
                } else {
                    for (FxResponseListener listener : cacheListeners) {
                        listener.onReceiveUrl2(current);
                    }
                }
                // Clearing loading lets the next 200 ms tick start the following bean.
                loading = false;
            }

            @Override
            public void onFailed(FSError fsError) {
                if (loader != controller) {
                    return;
                }
                current.setError(true);
                if (Objects.equals(current.getPlayLink(), playingLink) && current.isUrgent()) {
                    for (FxResponseListener listener : fxListeners) {
                        listener.onFailed2(current);
                    }
                } else {
                    for (FxResponseListener listener : cacheListeners) {
                        listener.onFailed2(current);
                    }
                }
                loading = false;
            }

            @Override
            public void onDefinition(List<Definition> list, Definition definition) {
                // Definitions go only to fxListeners, whatever the bean's urgency, and loading
                // stays set.
                for (FxResponseListener listener : fxListeners) {
                    listener.onDefinition2(current);
                }
            }
        });
    }

    private synchronized void loadNext() {
        if (loading) {
            // After 25 ticks without an answer the current request is queued again
            retryCount++;
            // At 200 ms per tick, the 26th tick, about 5.2 s after the request started, moves past
            // this return.
            if (retryCount <= 25) {
                return;
            }
            retryCount = 0;
            // The stalled bean goes to the tail of cacheQueue even when it was not urgent; if it
            // is the only entry, the code below picks it again at once.
            cacheQueue.add(current);
            current = null;
        }
        if (cacheQueue.size() > 0) {
            // An urgent bean that just succeeded is not requested twice: a head with the same
            // videoId is dropped. After a failure the head is kept, so the request is retried.
            if (current != null && !current.isError() && current.isUrgent() && current.getVideoId().equals(cacheQueue.get(0).getVideoId())) {
                cacheQueue.remove(0);
                if (cacheQueue.size() == 0) {
                    return;
                }
            }
            loading = true;
            current = cacheQueue.remove(0);
            try {
                // A fresh controller is attached before each request; this also destroys the
                // previous controller and resets retryCount.
                attachLoaderListener();
                loader.initPlayer(App.getWeakInstance().getContext());
                loader.requestAndPrepareForUid(current.getPlayLink(), current.getVideoId());
            } catch (Exception ex) {
                // Clearing loading when the request throws lets the next tick move on instead of
                // waiting for the timeout.
                loading = false;
                ex.printStackTrace();
            }
        } else if (queue.size() > 0) {
            // In the normal queue the head is dropped when the current non-urgent bean has the
            // same videoId, whether or not that bean failed.
            if (current != null && !current.isUrgent() && current.getVideoId().equals(queue.get(0).getVideoId())) {
                queue.remove(0);
                if (queue.size() == 0) {
                    return;
                }
            }
            current = queue.remove(0);
            loading = true;
            try {
                attachLoaderListener();
                loader.initPlayer(App.getWeakInstance().getContext());
                loader.requestAndPrepareForUid(current.getPlayLink(), current.getVideoId());
            } catch (Exception ex) {
                loading = false;
                ex.printStackTrace();
            }
        }
    }

    public void addCacheFxResponseListener(FxResponseListener listener) {
        cacheListeners.add(listener);
        // Because nulls are swept out right after the add, a null listener is never kept.
        Iterator<FxResponseListener> iterator = cacheListeners.iterator();
        while (iterator.hasNext()) {
            FxResponseListener functor = iterator.next();
            if (functor == null) {
                iterator.remove();
            }
        }
    }

    public void addFxResponseListener(FxResponseListener listener) {
        fxListeners.add(listener);
        Iterator<FxResponseListener> iterator = fxListeners.iterator();
        while (iterator.hasNext()) {
            FxResponseListener functor = iterator.next();
            if (functor == null) {
                iterator.remove();
            }
        }
    }

    public void removeCacheFxResponseListener(FxResponseListener listener) {
        // Removes only the first equal entry; the add methods do not reject duplicates.
        cacheListeners.remove(listener);
    }

    public void removeFxResponseListener(FxResponseListener listener) {
        fxListeners.remove(listener);
    }

    public synchronized void enqueue(FxPlayerBean bean) {
        // Non-urgent beans go to the tail of queue, and their results reach cacheListeners.
        bean.setUrgent(false);
        queue.add(bean);
    }

    public synchronized void enqueueUrgent(FxPlayerBean bean) {
        bean.setUrgent(true);
        // Recording the link here lets this bean's result reach fxListeners. Inserting at index 0
        // makes the newest urgent bean the next one served.
        playingLink = bean.getPlayLink();
        cacheQueue.add(0, bean);
    }

    public synchronized void clearQueue() {
        // Only the normal queue is emptied; cacheQueue and the bean in flight are kept.
        queue.clear();
    }
}
