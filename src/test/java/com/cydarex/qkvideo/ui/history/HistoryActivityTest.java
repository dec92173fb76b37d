/*
 * Checks that deleting a play-history record from the history screen, behind a confirm dialog,
 * removes it both from the local CacheStore and from the backend's play records. The MeTab rule
 * supplies the signed-in host, the backend api and album fixtures. The test seeds both stores with
 * two albums, reaches the history screen from the Me tab's more button, selects one row in edit
 * mode, and first cancels and then confirms the delete.
 */
package com.cydarex.qkvideo.ui.history;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.ui.user.MeTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import store.CacheStore;

import static com.cydarex.qkvideo.ui.user.MeTab.album;
import static com.cydarex.qkvideo.ui.user.MeTab.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(TestHost.Runner.class)
public class HistoryActivityTest {
    /**
     * JUnit sets this rule up before each test; startMain and openStarted are called on it.
     */
    @Rule
    public final MeTab host = new MeTab();

    /**
     * The cast trusts that the video tab's adapter is a BaseQuickAdapter of AlbumModel; getData is
     * the list that backs the visible rows.
     */
    private static List<AlbumModel> rows(VideoFragment tab) {
        return ((BaseQuickAdapter<AlbumModel, ?>) tab.userHistoryRecycler.getAdapter()).getData();
    }

    /**
     * Blocks for the first response from the play-records call and reports whether any record
     * carries the album id.
     */
    private static boolean onBackend(String albumId) {
        for (PlayRecordBean r : api().getPlayRecords().blockingFirst().getData()) if (r.getAlbumId().equals(albumId)) return true;
        return false;
    }

    @Test
    public void aRecordDeletedBehindTheConfirmIsGoneLocallyAndOnTheBackend() throws Exception {
        MeTab.signIn();
        // Both albums go to the backend and to the local cache, so that the delete can later be
        // checked in both places.
        api().uploadPlayRecords(List.of(PlayRecordBean.form(album("a101")), PlayRecordBean.form(album("a102")))).blockingFirst();
        CacheStore.getInstance().addPlayHistory(album("a101"));
        CacheStore.getInstance().addPlayHistory(album("a102"));
        host.startMain().userHistoryBtnMore.performClick();
        HistoryActivity history = (HistoryActivity) host.openStarted();
        // videoTab returns null until the fragment is attached, so the condition checks for that
        // first and then waits for both rows.
        TestHost.idleUntil("the video tab", () -> videoTab(history) != null && rows(videoTab(history)).size() == 2);
        VideoFragment tab = videoTab(history);
        // The id is read before deleting, because the row at position 0 changes once the delete
        // goes through.
        String first = rows(tab).get(0).getAlbumId();

        history.findViewById(R.id.top_btn_edit).performClick();
        MeTab.tapRow(tab.userHistoryRecycler, 0);
        tab.bottomBtnDelete.performClick();
        TestHost.findText(history.getWindow().getDecorView(), "取消").performClick();
        // The cancel button must leave both rows in place.
        assertEquals("cancelled: nothing deleted", 2, rows(tab).size());

        tab.bottomBtnDelete.performClick();
        TestHost.findText(history.getWindow().getDecorView(), "确定").performClick();
        assertEquals(1, rows(tab).size());
        assertNull(CacheStore.getInstance().findPlayHistoryAlbum(first));
        // The backend deletion finishes later than the local one, so the test polls until the
        // record is gone.
        TestHost.idleUntil("the backend's deletion", () -> !onBackend(first));
        // The row that was not selected must still be on the backend.
        assertEquals(true, onBackend(rows(tab).get(0).getAlbumId()));
    }

    private static VideoFragment videoTab(HistoryActivity history) {
        // Returns null rather than failing, so that the wait above can keep polling.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) if (f instanceof VideoFragment) return (VideoFragment) f;
        return null;
    }
}
