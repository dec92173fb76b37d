/*
 * Drives VideoDownloadManager through DownloadHost to check the rule about mobile data. With the
 * rule off, moving to mobile data stops every running task, and CacheStore keeps the tasks as
 * downloading. With the rule on, a task keeps running over mobile data and completes once the link
 * flows again. The screen listener records what a listening screen hears; it is added in setUp and
 * removed in tearDown.
 */
package app.preload;

import android.net.ConnectivityManager;

import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.ui.download.DownloadHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.arialyy.aria.core.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class VideoDownloadManagerTest {
    /**
     * getInstance returns one shared manager, so a listener left on it would hear later tests.
     */
    private VideoDownloadManager manager;
    /** What a screen listening to the manager (the drawer, the download centre) hears. */
    private final List<String> heard = new ArrayList<>();
    private final VideoDownloadManager.TaskCallback screen = new VideoDownloadManager.TaskCallback() {
        @Override
        public void onComplete(DownloadTask task) {
            // Each entry is the event name plus the task key. The tests match these entries
            // against the play link of the task entity.
            heard.add("complete " + task.getKey());
        }

        @Override
        public void onRunning(DownloadTask task) {
            heard.add("running " + task.getKey());
        }

        @Override
        public void onFail(DownloadTask task) {
            heard.add("fail " + task.getKey());
        }

        @Override
        public void onStop2(DownloadTask task) {
            heard.add("stop " + task.getKey());
        }
    };

    @Before
    public void setUp() {
        DownloadHost.device();
        DownloadHost.boot("");
        manager = VideoDownloadManager.getInstance();
        manager.addListener(screen);
    }

    @After
    public void tearDown() {
        DownloadHost.end();
        // The null check covers a setUp that failed before the manager was taken.
        if (manager != null) manager.removeListener(screen);
    }

    /** The drawer's "allow mobile data" switch, as it saves it. */
    private static void allowMobileData(boolean allow) {
        // Reads, changes and saves the whole stored config, so the other settings are kept.
        AppConfigBean config = CacheStore.getInstance().getAppConfig("");
        config.setAllowTraffic(allow);
        CacheStore.getInstance().saveAppConfig(config);
    }

    @Test
    public void movingToMobileDataWithTheRuleOffStopsEveryTask() {
        // A stalled link keeps the tasks from finishing, so they are still running when the
        // network changes.
        DownloadHost.stallLink(true);
        // Indices 0 and 1 show up as the downloading entries "a105-5-1" and "a105-5-2", which are
        // checked at the end.
        AlbumModel<?> album = DownloadHost.startDownload("a105", 0);
        long first = album.getDownloadTaskEntity().getTaskId();
        // the second starts once the first runs: two tasks created in the same instant race in the download library
        // (see VideoDownloadFragmentTest), which may start one from its database without the app's playlist options
        TestHost.idleUntil("the first running", () -> manager.isTaskRunning(first));
        long second = DownloadHost.startDownload("a105", 1).getDownloadTaskEntity().getTaskId();

        // No allowMobileData(true) call is made here, so the move to mobile data must stop both
        // tasks.
        DownloadHost.network(ConnectivityManager.TYPE_MOBILE);
        TestHost.idleUntil("both stopped", () -> !manager.isTaskRunning(first) && !manager.isTaskRunning(second));
        TestHost.idleUntil("the screens told", () -> heard.contains("stop " + album.getDownloadTaskEntity().getPlayLink()));
        // Stopped tasks stay listed as downloading, and the album is not recorded as downloaded.
        assertNotNull(CacheStore.getInstance().findDownloading("a105-5-1"));
        assertNotNull(CacheStore.getInstance().findDownloading("a105-5-2"));
        assertNull(CacheStore.getInstance().findDownloaded("a105"));
    }

    @Test
    public void withTheRuleTurnedOnADownloadGoesOnOverMobileData() {
        DownloadHost.stallLink(true);
        AlbumModel<?> album = DownloadHost.startDownload("a301", 0);
        long task = album.getDownloadTaskEntity().getTaskId();
        TestHost.idleUntil("running", () -> manager.isTaskRunning(task));
        // The rule is saved before the network change, so the manager already sees it on when the
        // move to mobile data arrives.
        allowMobileData(true);

        DownloadHost.network(ConnectivityManager.TYPE_MOBILE);
        // This is checked at once, with no wait: the task must never stop.
        assertTrue(manager.isTaskRunning(task));
        // Releasing the link lets the download finish.
        DownloadHost.stallLink(false);
        TestHost.idleUntil("the album downloaded", () -> CacheStore.getInstance().findDownloaded("a301") != null);
        assertTrue(heard.contains("complete " + album.getDownloadTaskEntity().getPlayLink()));
        // Once the download completes, its downloading entry is gone.
        assertNull(CacheStore.getInstance().findDownloading("a301-5-1"));
    }
}
