/*
 * Tests of the download drawer on the album play page, run against the device and backend that
 * DownloadHost provides; setUp and tearDown bracket each test with device() and end(). openDrawer
 * launches VideoActivity for an album id, taps the download button and waits for the episode rows.
 * The tests then tap rows and watch CacheStore's downloaded and downloading records, the toast,
 * and the ad and download request counts. DownloadHost.boot("test_ads") turns ads on, network()
 * changes the connection type, and stallLink keeps a download unfinished until it is released.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.download.DownloadActivity;
import com.cydarex.qkvideo.ui.download.DownloadHost;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.dialog.RewardAdDialog;
import app.util.MediaUtils;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class VideoDownloadFragmentTest {
    /**
     * Kept so that tearDown can close the play page; it stays null when a test fails before
     * openDrawer builds it.
     */
    private ActivityController<VideoActivity> controller;
    private VideoDownloadFragment drawer;

    @Before
    public void setUp() {
        DownloadHost.device();
    }

    @After
    public void tearDown() {
        DownloadHost.end();
        // Guards the teardown for tests that never got as far as building the page.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The play page of the album, as a list row starts it, and its download drawer opened by the user. */
    private void openDrawer(String albumId) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(albumId);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // showLaunch only records a start request on the bare activity, and the real VideoActivity
        // is then built from that intent.
        VideoActivity.showLaunch(from, album);
        controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        VideoActivity activity = controller.get();
        // Polls until the button exists and is shown, since the page fills in after its data
        // loads; isShown also requires every parent to be visible.
        TestHost.idleUntil("the download button", () -> {
            View button = activity.findViewById(R.id.info_btn_download);
            return button != null && button.isShown();
        });
        activity.findViewById(R.id.info_btn_download).performClick();
        // The click places the drawer in the play_detail_fragment container; the cast fails the
        // test if a different fragment is there.
        drawer = (VideoDownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.play_detail_fragment);
        // Waits for at least two bound rows, because the tests tap row 0 and row 1.
        TestHost.idleUntil("the episodes", () -> drawer.recyclerView.getChildCount() > 1);
    }

    /**
     * Index counts the RecyclerView's current child views, so only rows that are laid out can be
     * reached.
     */
    private View row(int index) {
        return drawer.recyclerView.getChildAt(index);
    }

    /**
     * CacheStore's record of an album that has at least one finished episode, or null while none
     * has finished.
     */
    private static AlbumModel<?> downloaded(String albumId) {
        return CacheStore.getInstance().findDownloaded(albumId);
    }

    @Test
    public void tappedEpisodesDownloadFromTheBackendAndShowTheirTicks() {
        DownloadHost.boot("");
        openDrawer("a101");
        row(0).performClick();
        // the second tap comes after the first download: two tasks created in the same instant race in the download
        // library, which may start the second from its database without the app's playlist options (and fail it)
        TestHost.idleUntil("the first episode downloaded", () -> downloaded("a101") != null);
        row(1).performClick();
        TestHost.idleUntil("both episodes downloaded", () -> downloaded("a101") != null && downloaded("a101").getCacheEpisodesList().size() == 2);

        // Once both episodes finish, the album has no entry left in the downloading history list.
        assertNull(CacheStore.getInstance().getDownloading().getHistoryList().stream()
                .filter(a -> "a101".equals(a.getAlbumId())).findAny().orElse(null));
        for (PlayEpisodesModel episode : downloaded("a101").getCacheEpisodesList()) {
            File playlist = new File(episode.getCacheFilePath());
            assertTrue(playlist.getName(), playlist.length() > 0);
            // the segments beside it, one per #EXTINF of the backend's playlist
            assertEquals(3, new File(playlist.getParent(), "." + playlist.getName() + "_0").list().length);
        }
        TestHost.idleUntil("the ticks", () -> row(0).findViewById(R.id.image_check).isShown() && row(1).findViewById(R.id.image_check).isShown());
        assertEquals(View.GONE, row(2).findViewById(R.id.image_check).getVisibility());
        // The drawer must show 16 GiB of free space (16L << 30 = 17179869184 bytes), formatted the
        // same way by MediaUtils.formatFileSize.
        assertEquals("剩余空间" + MediaUtils.formatFileSize(16L << 30) + "可用", drawer.tvRemainingMemory.getText().toString());

        drawer.llDownloadList.performClick();
        // The download-list link must open DownloadActivity.
        assertEquals(DownloadActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onMobileDataOnlyTheAllowSwitchLetsATapDownload() {
        DownloadHost.boot("");
        openDrawer("a102");
        // The connection changes after the drawer is open, so the check takes effect at the tap
        // and not at page load.
        DownloadHost.network(ConnectivityManager.TYPE_MOBILE);
        row(0).performClick();
        TestHost.idleUntil("the refusal", () -> "请打开wifi进行下载或者打开允许流量下载开关".equals(DownloadHost.toast()));
        // A null getDownloading means the refused tap created no download record at all.
        assertNull(CacheStore.getInstance().getDownloading());

        // The switch writes isAllowTraffic into the stored app config, and the next tap reads it
        // there.
        drawer.switchButton.performClick();
        assertTrue(CacheStore.getInstance().getAppConfig("").isAllowTraffic());
        row(0).performClick();
        TestHost.idleUntil("the episode downloaded", () -> downloaded("a102") != null);
    }

    private View adClose() {
        return TestHost.findText(controller.get().getWindow().getDecorView(), "×");
    }

    @Test
    public void aWatchedRewardAdUnlocksTheAlbumForTheDay() {
        DownloadHost.boot("");
        openDrawer("a103");
        // ads come on while the page is open (the settings the app refreshes); the gate reads them at the tap
        DownloadHost.boot("test_ads");
        // This is the ads-list request count before the gate; the tap must add exactly one
        // request, and the second episode later must add none, because the album stays unlocked.
        long asked = DownloadHost.requests("/ads/v1/adid/list");
        row(0).performClick();
        TestHost.idleUntil("the reward dialog", () -> ShadowDialog.getLatestDialog() instanceof RewardAdDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asked + 1, DownloadHost.requests("/ads/v1/adid/list"));
        assertNull(CacheStore.getInstance().getDownloading());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_sure).performClick();
        TestHost.idleUntil("the ad", () -> adClose() != null);
        // Advances the main looper clock by 4 seconds so the ad plays to its end before it is
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // watched to its end
        adClose().performClick();
        TestHost.idleUntil("the episode downloaded", () -> downloaded("a103") != null);

        row(1).performClick();
        TestHost.idleUntil("the second episode downloaded", () -> downloaded("a103").getCacheEpisodesList().size() == 2);
        // No new ads-list request, so the second tap skipped the reward gate.
        assertEquals(asked + 1, DownloadHost.requests("/ads/v1/adid/list"));
    }

    @Test
    public void anAdClosedBeforeItsEndStartsNoDownload() {
        DownloadHost.boot("");
        openDrawer("a104");
        DownloadHost.boot("test_ads");
        row(0).performClick();
        TestHost.idleUntil("the reward dialog", () -> ShadowDialog.getLatestDialog() instanceof RewardAdDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_sure).performClick();
        TestHost.idleUntil("the ad", () -> adClose() != null);
        adClose().performClick();
        TestHost.idleUntil("the toast", () -> "看完整视频才能使用下载功能哦".equals(DownloadHost.toast()));
        // Even after the ad's running time has passed, the early close has started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(CacheStore.getInstance().getDownloading());
        assertNull(downloaded("a104"));
    }

    @Test
    public void anEpisodeBeingDownloadedOrDownloadedIsNotStartedAgain() {
        DownloadHost.boot("");
        openDrawer("a701");
        DownloadHost.stallLink(true);
        row(0).performClick();
        // The downloading record for the first episode exists right after the tap, because the
        // stalled link keeps the download unfinished.
        assertNotNull(CacheStore.getInstance().findDownloading("a701-5-1"));
        row(0).performClick();
        TestHost.idleUntil("the toast", () -> "已经在下载中了".equals(DownloadHost.toast()));
        // A single library task shows that the second tap added nothing.
        assertEquals(1, Aria.download(this).getTaskList().size());

        DownloadHost.stallLink(false);
        TestHost.idleUntil("the episode downloaded", () -> downloaded("a701") != null);
        row(0).performClick();
        // After completion, a tap on the downloaded episode creates no downloading record and no
        // second task.
        assertNull(CacheStore.getInstance().findDownloading("a701-5-1"));
        assertEquals(1, Aria.download(this).getTaskList().size());
    }
}
