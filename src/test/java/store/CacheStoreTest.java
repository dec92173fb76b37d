/*
 * Tests the store's favourite, play-history and download lists through a store instance shared by
 * the whole class. The first test expects one entry per album id in favourites and play history,
 * with the newest first. The second expects episode tasks queued as downloading to be moved into
 * downloaded albums that gather their episodes.
 */
package store;

import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.DownloadTaskEntity;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.UserHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class CacheStoreTest {
    private final CacheStore store = CacheStore.getInstance();

    /**
     * Clears all four lists before each test, so no test sees entries left by another.
     */
    @Before
    public void empty() {
        store.clearFavorite();
        store.clearPlayHistory();
        store.clearDownloaded();
        store.clearDownloading();
    }

    /**
     * Only the album id is set, because the assertions compare lists by id alone.
     */
    private static AlbumModel album(String id) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(id);
        return album;
    }

    /**
     * Keeps the order that getHistoryList returns, so the assertions also check order.
     */
    private static List<String> ids(UserHistoryModel history) {
        List<String> ids = new ArrayList<>();
        for (AlbumModel a : history.getHistoryList()) ids.add(a.getAlbumId());
        return ids;
    }

    @Test
    public void favouritesAndPlayHistoryKeepTheNewestFirstAndOneEntryPerAlbum() {
        // a102 is added twice, so after a101, a102, a103, a102 the expected order is a102, a103,
        // a101: moved to the front, not duplicated.
        for (String id : new String[]{"a101", "a102", "a103", "a102"}) {
            store.addFavorite(album(id));
            store.addPlayHistory(album(id));
        }
        assertEquals(List.of("a102", "a103", "a101"), ids(store.getFavorite()));
        assertEquals(List.of("a102", "a103", "a101"), ids(store.getPlayHistory()));

        // Removing an id from one list must leave the other list unchanged.
        store.removeFavoriteItem("a103");
        store.removePlayHistoryItem("a101");
        assertEquals(List.of("a102", "a101"), ids(store.getFavorite()));
        assertEquals(List.of("a102", "a103"), ids(store.getPlayHistory()));
    }

    /** Each episode task sits in "downloading"; when it completes it moves to "downloaded" under its album. */
    @Test
    public void finishedDownloadsAreGroupedUnderTheirAlbum() {
        // The last pair repeats a101 episode 1, so three downloading tasks are expected, not four.
        String[][] tasks = {{"a101", "1"}, {"a101", "2"}, {"a102", "1"}, {"a101", "1"}};
        for (String[] t : tasks) {
            AlbumModel album = album(t[0]);
            PlayEpisodesModel episode = new PlayEpisodesModel();
            episode.setPlayLink("/media/v/" + t[0] + "/5/" + t[1] + ".m3u8");
            album.setmCacheEpisodes(episode);
            DownloadTaskEntity task = new DownloadTaskEntity();
            task.setName(t[0] + "-" + t[1]);
            task.setPath("/video/" + t[0] + "-" + t[1] + ".m3u8");
            album.setDownloadTaskEntity(task);
            store.addDownloading(album);
        }
        assertEquals(3, store.getDownloading().getHistoryList().size());

        // Each task is removed from downloading by its name, such as a101-1, and then its album is
        // added to downloaded.
        for (AlbumModel done : store.getDownloading().getHistoryList()) {
            store.removeDownloading(done.getDownloadTaskEntity().getName());
            store.addDownloaded(done);
        }

        assertTrue(store.getDownloading().getHistoryList().isEmpty());
        // Both a101 tasks merge under one album, which comes first because its first task finished
        // first.
        assertEquals(List.of("a101", "a102"), ids(store.getDownloaded()));
        List<PlayEpisodesModel> a101 = store.findDownloaded("a101").getCacheEpisodesList();
        assertEquals(2, a101.size());
        // Each cached episode's path is expected to be its task's path, in finishing order.
        assertEquals("/video/a101-1.m3u8", a101.get(0).getCacheFilePath());
        assertEquals("/video/a101-2.m3u8", a101.get(1).getCacheFilePath());
        assertEquals(1, store.findDownloaded("a102").getCacheEpisodesList().size());
    }
}
