/*
 * Tests of DownloadEpisodesActivity, the per-album list of finished episodes, reached from the
 * centre's finished tab or opened directly with an "albumModel" extra.
 * DownloadHost.finishedDownload runs real downloads against the backend so that the playlists and
 * segment folders exist on disk. The first test follows one album from the centre: episode order
 * and sizes, deleting an episode and the centre's row updating without a reload, then a tap that
 * starts offline playback. The second test checks that a select-all undone by leaving edit mode
 * leaves nothing to delete.
 */
package com.cydarex.qkvideo.ui.download;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.util.MediaUtils;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class DownloadEpisodesActivityTest {
    /**
     * The centre is kept so its album row can be checked after an episode is deleted; tearDown
     * destroys the episode screen first, then the centre.
     */
    private ActivityController<DownloadActivity> centre;
    private ActivityController<DownloadEpisodesActivity> controller;

    @Before
    public void setUp() {
        DownloadHost.device();
        DownloadHost.boot("");
    }

    @After
    public void tearDown() {
        DownloadHost.end();
        if (controller != null) controller.pause().stop().destroy();
        if (centre != null) centre.pause().stop().destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The segments of a downloaded episode, in the hidden folder beside its playlist. */
    private static long segmentBytes(String playlist) {
        long total = 0;
        File file = new File(playlist);
        for (File f : new File(file.getParent(), "." + file.getName() + "_0").listFiles()) total += f.length();
        return total;
    }

    @Test
    public void episodesShowInOrderWithSizesADeleteReachesTheAlbumListAndATapPlaysOffline() {
        // Episode index 2 is downloaded before index 0, and the stored list keeps that order, so
        // its first entry is "第3集".
        DownloadHost.finishedDownload("a102", 2);
        AlbumModel<?> album = DownloadHost.finishedDownload("a102", 0);
        assertEquals("第3集", ((PlayEpisodesModel) album.getCacheEpisodesList().get(0)).getName());
        centre = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadDoneFragment done = null;
        for (Fragment f : centre.get().getSupportFragmentManager().getFragments()) if (f instanceof DownloadDoneFragment) done = (DownloadDoneFragment) f;
        DownloadDoneFragment list = done;
        // The wait lasts until the finished tab has laid out its single album row.
        TestHost.idleUntil("the album row", () -> list.recyclerView.getChildCount() == 1);
        assertTrue(text(list.recyclerView.getChildAt(0), R.id.tv_content).startsWith("2个视频 / "));
        list.recyclerView.getChildAt(0).performClick();

        // The tap on the album row must start DownloadEpisodesActivity, which is then built from
        // that intent.
        Intent started = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(DownloadEpisodesActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(DownloadEpisodesActivity.class, started).setup();
        DownloadEpisodesActivity episodes = controller.get();
        assertEquals("长河夜渡", episodes.topTitleView.getText().toString());
        assertEquals(View.GONE, episodes.llAction.getVisibility());
        TestHost.idleUntil("the episode rows", () -> episodes.recyclerView.getChildCount() == 2);
        View first = episodes.recyclerView.getChildAt(0);
        View second = episodes.recyclerView.getChildAt(1);
        // The screen lists the episodes in episode order, unlike the store, so store entry 1 is
        // the playlist of the first row.
        assertEquals("第1集", text(first, R.id.tv_name));
        assertEquals("第3集", text(second, R.id.tv_name));
        AlbumModel<?> stored = CacheStore.getInstance().findDownloaded("a102");
        String firstPlaylist = ((PlayEpisodesModel) stored.getCacheEpisodesList().get(1)).getCacheFilePath();
        // The row's content is the quality label followed by the formatted total of that episode's
        // segment bytes.
        assertEquals("高清 · " + MediaUtils.formatFileSize(segmentBytes(firstPlaylist)), text(first, R.id.tv_content));

        episodes.tvEdit.performClick();
        assertEquals(View.VISIBLE, episodes.llAction.getVisibility());
        first.performClick();
        assertEquals("删除(1)", episodes.btnAction.getText().toString());
        episodes.btnAction.performClick();
        // The deletion must remove the playlist and leave one stored episode, and the centre's row
        // must drop to one video without being reopened.
        assertFalse(new File(firstPlaylist).exists());
        assertEquals(1, CacheStore.getInstance().findDownloaded("a102").getCacheEpisodesList().size());
        TestHost.idleUntil("the album list told", () -> text(list.recyclerView.getChildAt(0), R.id.tv_content).startsWith("1个视频 / "));

        episodes.tvEdit.performClick();
        TestHost.idleUntil("one episode row", () -> episodes.recyclerView.getChildCount() == 1);
        episodes.recyclerView.getChildAt(0).performClick();
        Intent play = shadowOf(episodes).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The offline album is passed under "VideoActivity"; the test expects cache index 2, the
        // index given to finishedDownload for that episode, and a single cached episode.
        AlbumModel<?> offline = (AlbumModel<?>) play.getSerializableExtra("VideoActivity");
        assertEquals(2, offline.getCacheIndex());
        assertEquals("第3集", ((PlayEpisodesModel) offline.getCacheEpisodesList().get(0)).getName());
    }

    @Test
    public void aSelectAllUndoneByLeavingEditDoesNotMakeAnEmptyDeleteClearTheList() {
        AlbumModel<?> album = DownloadHost.finishedDownload("a102", 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownloadEpisodesActivity.class).putExtra("albumModel", album);
        controller = Robolectric.buildActivity(DownloadEpisodesActivity.class, open).setup();
        DownloadEpisodesActivity episodes = controller.get();
        TestHost.idleUntil("the episode row", () -> episodes.recyclerView.getChildCount() == 1);

        // Enter edit mode, select all through the space label, leave edit mode, then enter again
        // and press delete with nothing selected; the list must stay visible.
        episodes.tvEdit.performClick();
        episodes.tvRemainingMemory.performClick();
        episodes.tvEdit.performClick();
        episodes.tvEdit.performClick();
        episodes.btnAction.performClick();
        assertEquals(View.VISIBLE, episodes.recyclerView.getVisibility());
    }
}
