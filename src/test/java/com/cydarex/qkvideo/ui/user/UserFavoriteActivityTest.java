/*
 * Tests the favourites screen against the test backend in both of its modes. With a signed-in
 * user, the rows come from the backend and a delete goes to the backend as well. Without one, the
 * rows come from the local cache and a delete touches only the cache. The helpers read the
 * adapter's rows, tap a laid-out row, and run the edit, select, delete and confirm sequence. They
 * also count the requests the backend recorded for a path and look an album up in the backend's
 * favourite list. The MeTab rule resets preferences and the saved config before each test and
 * destroys every activity it opened afterwards.
 */
package com.cydarex.qkvideo.ui.user;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.ui.video.VideoShortActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import store.CacheStore;

import static com.cydarex.qkvideo.ui.user.MeTab.album;
import static com.cydarex.qkvideo.ui.user.MeTab.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class UserFavoriteActivityTest {
    @Rule
    public final MeTab host = new MeTab();

    private static List<AlbumModel> rows(UserFavoriteActivity screen) {
        // The adapter is a BaseQuickAdapter, so getData() gives the rows it binds; the unchecked
        // cast lets callers read them as AlbumModel.
        return ((BaseQuickAdapter<AlbumModel, ?>) screen.userFavoriteRecycler.getAdapter()).getData();
    }

    private static void tapRow(UserFavoriteActivity screen, int position) {
        MeTab.tapRow(screen.userFavoriteRecycler, position);
    }

    /** Selects the first row in edit mode and deletes it behind the confirm; returns its album id. */
    private static String deleteFirstRow(UserFavoriteActivity screen) {
        // The id is read before editing so it can still be checked once the row is gone.
        String id = rows(screen).get(0).getAlbumId();
        screen.userBtnEdit.performClick();
        tapRow(screen, 0);
        // With one row selected, the delete button carries the count in parentheses, here 1.
        assertEquals("删除(1)", screen.bottomBtnDelete.getText().toString());
        screen.bottomBtnDelete.performClick();
        // The confirm is found by its text in the activity's own decor view, so it must be drawn
        // inside that window.
        TestHost.findText(screen.getWindow().getDecorView(), "确定").performClick();
        return id;
    }

    private static int requestsTo(String path) throws Exception {
        // The \A delimiter makes Scanner return the whole response as one token, so the JSON body
        // is parsed in one piece.
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            int n = 0;
            // Only exact path matches count, so a path never requested gives 0.
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("path").equals(path)) n++;
            return n;
        }
    }

    private static boolean onBackend(String albumId) {
        // Returns true at the first match and false when the backend's list lacks the id.
        for (AlbumModel a : api().getCollectList().blockingFirst().getData()) if (a.getAlbumId().equals(albumId)) return true;
        return false;
    }

    @Test
    public void aFavouriteDeletedIsGoneLocallyAndOnTheBackend() throws Exception {
        MeTab.signIn();
        // The two favourites are seeded on the backend and in the cache separately, so the screen
        // shows the backend's two rows while the cache holds the same ids for the delete to
        // remove.
        api().uploadCollectRecords(List.of(PlayRecordBean.form(album("a101")), PlayRecordBean.form(album("a102")))).blockingFirst();
        CacheStore.getInstance().addFavorite(album("a101"));
        CacheStore.getInstance().addFavorite(album("a102"));
        // The Me tab's more button only queues an intent; openStarted builds the activity it
        // names.
        host.startMain().userFavoriteBtnMore.performClick();
        UserFavoriteActivity screen = (UserFavoriteActivity) host.openStarted();
        TestHost.idleUntil("the backend's favourites", () -> rows(screen).size() == 2);

        String deleted = deleteFirstRow(screen);
        TestHost.idleUntil("the deletion", () -> rows(screen).size() == 1);
        assertNull(CacheStore.getInstance().findFavorite(deleted));
        // onBackend asks the backend directly, so this proves the delete reached it and not just
        // the screen.
        assertEquals(false, onBackend(deleted));
        assertEquals(true, onBackend(rows(screen).get(0).getAlbumId()));
        // The edit bar is hidden again once the delete is done.
        assertEquals(View.GONE, screen.bottomEditView.getVisibility());
    }

    @Test
    public void theBackendsFavouritesCanBeEditedWithNoneCached() throws Exception {
        MeTab.signIn();
        api().uploadCollectRecords(List.of(PlayRecordBean.form(album("a101")))).blockingFirst();
        // Opened directly with nothing cached, so editing can depend only on the backend rows
        // shown.
        UserFavoriteActivity screen = host.open(UserFavoriteActivity.class, new Intent());
        TestHost.idleUntil("the backend's favourites", () -> rows(screen).size() == 1);
        screen.userBtnEdit.performClick();
        assertEquals(View.VISIBLE, screen.bottomEditView.getVisibility());
    }

    @Test
    public void withoutAUserFavouritesAreEditedInTheCacheOnly() throws Exception {
        UserFavoriteActivity none = host.open(UserFavoriteActivity.class, new Intent());
        // With no rows, the edit button only shows a toast and the edit bar stays hidden.
        none.userBtnEdit.performClick();
        assertEquals("没有数据可编辑", MeTab.lastToast());
        assertEquals(View.GONE, none.bottomEditView.getVisibility());

        CacheStore.getInstance().addFavorite(album("a101"));
        CacheStore.getInstance().addFavorite(album("a102"));
        // The count taken before the delete is the baseline; an equal count afterwards shows the
        // signed-out delete sent no destroy request.
        int destroys = requestsTo("/uc/collect/destroy");
        UserFavoriteActivity screen = host.open(UserFavoriteActivity.class, new Intent());
        TestHost.idleUntil("the cached favourites", () -> rows(screen).size() == 2);
        String deleted = deleteFirstRow(screen);
        assertEquals(1, rows(screen).size());
        assertNull(CacheStore.getInstance().findFavorite(deleted));
        // One of the two cached favourites remains.
        assertEquals(1, CacheStore.getInstance().getFavorite().getHistoryList().size());
        assertEquals(destroys, requestsTo("/uc/collect/destroy"));
    }

    @Test
    public void aTapOpensThePlayPageOrForAClipTheShortFeed() throws Exception {
        MeTab.signIn();
        PlayRecordBean clip = new PlayRecordBean();
        clip.setAlbumId("c01");
        clip.setUpdatedTs("2000");
        PlayRecordBean show = PlayRecordBean.form(album("a101"));
        show.setUpdatedTs("1000");
        // The clip is stamped 2000 and the show 1000, and the taps below rely on the newer record
        // being listed first: row 0 is the clip and row 1 the show.
        api().uploadCollectRecords(List.of(clip, show)).blockingFirst();
        UserFavoriteActivity screen = host.open(UserFavoriteActivity.class, new Intent());
        TestHost.idleUntil("the backend's favourites", () -> rows(screen).size() == 2);

        tapRow(screen, 0);
        // Row 0, the clip, goes to VideoShortActivity, and row 1, the show, goes to VideoActivity
        // with its album under the "VideoActivity" key.
        Intent shortFeed = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(VideoShortActivity.class.getName(), shortFeed.getComponent().getClassName());
        tapRow(screen, 1);
        Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a101", ((AlbumModel) play.getSerializableExtra("VideoActivity")).getAlbumId());
    }
}
