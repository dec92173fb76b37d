/*
 * Robolectric tests of the download centre and its two tabs: DownloadFragment for running and
 * paused downloads, DownloadDoneFragment for finished ones. Each test first prepares the device
 * and any stored downloads through DownloadHost (permissions, Wi-Fi, a stalled or free segment
 * link, the boot config), then opens the activity and waits until both fragments have views.
 * Download state lives in the CacheStore and VideoDownloadManager singletons. DownloadHost.device
 * clears them before each test, and DownloadHost.end stops the tasks that ran before the activity
 * is destroyed. Row checks read the laid-out children of each list and the drawable resource
 * behind a row's button.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import app.preload.VideoDownloadManager;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class DownloadActivityTest {
    /**
     * Set by open(); null in a test that never opens the screen, which tearDown allows for.
     */
    private ActivityController<DownloadActivity> controller;
    private DownloadActivity activity;
    private VideoDownloadManager manager;

    @Before
    public void setUp() {
        // device() runs before boot() so the stores and tasks are cleared before the listener is
        // added; the empty string is the channel passed to the boot request.
        DownloadHost.device();
        DownloadHost.boot("");
        manager = VideoDownloadManager.getInstance();
    }

    @After
    public void tearDown() {
        // The link is restored and the tasks are stopped before the screen is destroyed.
        DownloadHost.end();
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        activity = controller.get();
        // The fragments and their views can arrive after setup() returns, so open() waits for both
        // tabs.
        TestHost.idleUntil("the lists", () -> downloading() != null && downloading().getView() != null
                && done() != null && done().getView() != null);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of that type, or null before it is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private DownloadFragment downloading() {
        return fragment(DownloadFragment.class);
    }

    private DownloadDoneFragment done() {
        return fragment(DownloadDoneFragment.class);
    }

    private View row(Fragment list, int index) {
        // getChildAt covers only laid-out rows, so it returns null for a row below the visible
        // area.
        return ((androidx.recyclerview.widget.RecyclerView) list.getView().findViewById(R.id.recyclerView)).getChildAt(index);
    }

    /** The drawable the downloading row's start/pause button shows. */
    private int icon(int index) {
        ImageView icon = row(downloading(), index).findViewById(R.id.image_pause_play);
        // Robolectric records the resource id a drawable was loaded from, which is compared with
        // the R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheDownloadingTabAndTheEditToggleReachesBothLists() {
        // With one paused download stored, the centre must open on tab 1, its downloading tab.
        DownloadHost.pausedDownload("a302", 0);
        open();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, done().llAction.getVisibility());

        // Edit mode switches both tabs: the toggle text changes, the action button turns to
        // delete, the space label turns to select-all, and the finished tab shows its action bar;
        // a second tap restores each of them.
        activity.tvEdit.performClick();
        assertEquals("取消", activity.tvEdit.getText().toString());
        assertEquals("删除", downloading().btnAction.getText().toString());
        assertEquals("全选", downloading().tvRemainingMemory.getText().toString());
        assertEquals(View.VISIBLE, done().llAction.getVisibility());

        activity.tvEdit.performClick();
        assertEquals("编辑", activity.tvEdit.getText().toString());
        assertEquals("全部开始", downloading().btnAction.getText().toString());
        assertTrue(downloading().tvRemainingMemory.getText().toString().startsWith("剩余空间"));
        assertEquals(View.GONE, done().llAction.getVisibility());
    }

    @Test
    public void aRowTapResumesAPausedDownloadTheNextPausesItAndAThirdTakesItToTheEnd() {
        // The link is left stalled, so a resumed task runs but cannot finish until the link is
        // freed.
        long task = DownloadHost.pausedDownload("a401", 0).getDownloadTaskEntity().getTaskId();
        open();
        TestHost.idleUntil("the row", () -> row(downloading(), 0) != null);
        assertEquals(R.drawable.ic_download_continue, icon(0));
        assertEquals("全部开始", downloading().btnAction.getText().toString());

        // The first tap resumes the task: the row shows the pause icon, and the action button
        // turns to pause-all.
        row(downloading(), 0).performClick();
        TestHost.idleUntil("the row downloading", () -> icon(0) == R.drawable.ic_download_pause);
        assertEquals("全部暂停", downloading().btnAction.getText().toString());
        TestHost.idleUntil("the download running again", () -> manager.isTaskRunning(task));

        row(downloading(), 0).performClick();
        TestHost.idleUntil("the row paused", () -> icon(0) == R.drawable.ic_download_continue);
        TestHost.idleUntil("the download paused again", () -> !manager.isTaskRunning(task));

        // Freeing the link lets the third tap finish the episode, which moves from the downloading
        // store to the downloaded store.
        DownloadHost.stallLink(false);
        row(downloading(), 0).performClick();
        TestHost.idleUntil("the download done", () -> CacheStore.getInstance().findDownloaded("a401") != null);
        TestHost.idleUntil("the empty list", () -> downloading().llSearchNoData.isShown() && !downloading().recyclerView.isShown());
        assertNull(CacheStore.getInstance().findDownloading("a401-5-1"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void startAllRunsThreeRefusesAFourthAndPauseAllStopsThemAll() {
        String[] albums = {"a201", "a202", "a203", "a204"};
        long[] tasks = new long[albums.length];
        for (int i = 0; i < albums.length; i++) tasks[i] = DownloadHost.pausedDownload(albums[i], 0).getDownloadTaskEntity().getTaskId();
        open();
        TestHost.idleUntil("the rows", () -> row(downloading(), 3) != null);

        // Start-all must run only rows 0 to 2; row 3 keeps the continue icon, and tapping it gives
        // the refusal toast without starting it.
        downloading().btnAction.performClick();
        // Wall-clock time, because the two-second wait below is measured against the real clock,
        // not the looper's.
        long started = System.currentTimeMillis();
        TestHost.idleUntil("three rows downloading", () -> icon(0) == R.drawable.ic_download_pause
                && icon(1) == R.drawable.ic_download_pause && icon(2) == R.drawable.ic_download_pause);
        assertEquals(R.drawable.ic_download_continue, icon(3));
        assertEquals("全部暂停", downloading().btnAction.getText().toString());
        row(downloading(), 3).performClick();
        TestHost.idleUntil("the refusal", () -> "最多同时下载三个视频".equals(DownloadHost.toast()));
        assertEquals(R.drawable.ic_download_continue, icon(3));
        // At least one task must be running before pause-all is tested.
        TestHost.idleUntil("a download running", () -> java.util.Arrays.stream(tasks).anyMatch(manager::isTaskRunning));

        // the button takes one toggle in two seconds
        TestHost.idleUntil("two seconds", () -> System.currentTimeMillis() - started > 2000);
        downloading().btnAction.performClick();
        TestHost.idleUntil("every row paused", () -> icon(0) == R.drawable.ic_download_continue && icon(1) == R.drawable.ic_download_continue
                && icon(2) == R.drawable.ic_download_continue && icon(3) == R.drawable.ic_download_continue);
        assertEquals("全部开始", downloading().btnAction.getText().toString());
        TestHost.idleUntil("no download running", () -> java.util.Arrays.stream(tasks).noneMatch(manager::isTaskRunning));
    }

    @Test
    public void deletingSelectedDownloadsCancelsThemAndKeepsTheRest() {
        AlbumModel<?> gone = DownloadHost.pausedDownload("a204", 0);
        AlbumModel<?> kept = DownloadHost.pausedDownload("a205", 0);
        open();
        TestHost.idleUntil("the rows", () -> row(downloading(), 1) != null);
        activity.tvEdit.performClick();
        // In edit mode a tap selects the first row, a204, and the action button counts the
        // selection as "删除(1)".
        row(downloading(), 0).performClick();
        assertEquals("删除(1)", downloading().btnAction.getText().toString());
        downloading().btnAction.performClick();

        // The stores are checked right after the click without idling, so removal from CacheStore
        // must already be done; only the file removal is waited for.
        assertNull(CacheStore.getInstance().findDownloading(gone.getDownloadTaskEntity().getName()));
        assertNotNull(CacheStore.getInstance().findDownloading(kept.getDownloadTaskEntity().getName()));
        TestHost.idleUntil("only the other row", () -> downloading().recyclerView.getChildCount() == 1
                && "灯塔守望人".equals(text(row(downloading(), 0), R.id.tv_name)));
        TestHost.idleUntil("its files gone", () -> !new File(gone.getDownloadTaskEntity().getPath()).exists());
        // The kept album's folder must survive the other album's deletion.
        assertTrue(new File(kept.getDownloadTaskEntity().getPath()).getParentFile().exists());
    }

    @Test
    public void deletingADownloadedAlbumRemovesItsFilesAndOnlyItsEntry() {
        AlbumModel<?> gone = DownloadHost.finishedDownload("a501", 0);
        DownloadHost.finishedDownload("a402", 0);
        // Putting the album in play history lets the test show that deleting the download keeps
        // that entry.
        CacheStore.getInstance().addPlayHistory(gone);
        File playlist = new File(((PlayEpisodesModel) gone.getCacheEpisodesList().get(0)).getCacheFilePath());
        assertTrue(playlist.exists());
        open();
        // With no download in progress, the centre must open on tab 0, the finished tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        TestHost.idleUntil("the rows", () -> row(done(), 1) != null);
        assertEquals("彩虹积木", text(row(done(), 0), R.id.tv_name));
        // The row's content starts with the episode count, here one.
        assertTrue(text(row(done(), 0), R.id.tv_content).startsWith("1个视频 / "));

        activity.tvEdit.performClick();
        row(done(), 0).performClick();
        assertEquals("删除(1)", done().btnAction.getText().toString());
        done().btnAction.performClick();

        assertFalse(playlist.exists());
        // Both the playlist and its hidden segment folder beside it ("." plus the name plus "_0")
        // must be deleted.
        assertFalse(new File(playlist.getParent(), "." + playlist.getName() + "_0").exists());
        assertNull(CacheStore.getInstance().findDownloaded("a501"));
        assertNotNull(CacheStore.getInstance().findDownloaded("a402"));
        assertNotNull(CacheStore.getInstance().findPlayHistoryAlbum("a501"));
        TestHost.idleUntil("one row left", () -> done().recyclerView.getChildCount() == 1
                && "城市跑酷".equals(text(row(done(), 0), R.id.tv_name)));
    }
}
