/*
 * Robolectric tests of the short-video path: a clip from a category feed opens its author's album
 * page, and tapping a clip there opens the vertical feed, where the tests check which clip plays,
 * the move to the next page, the favourite button and the album link. Each test builds a bare
 * Activity as the launching tab and calls AlbumActivity.startActivity. follow() then turns each
 * recorded start request into a real activity and keeps its controller in started, so that
 * closeAll can tear it down. Before each test, boot() stores the backend's boot config in
 * CacheStore.
 */
package com.cydarex.qkvideo.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.album.AlbumActivity;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiService;
import store.CacheStore;

import static com.cydarex.qkvideo.ui.video.VideoActivityTest.find;
import static com.cydarex.qkvideo.ui.video.VideoActivityTest.starts;
import static com.cydarex.qkvideo.ui.video.VideoActivityTest.tap;
import static com.cydarex.qkvideo.ui.video.VideoActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class VideoShortActivityTest {

    /**
     * Holds every controller that follow() builds, so that closeAll can reach each activity a test
     * opened, including those several steps down the chain.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void boot() {
        // Fetches the "default" boot config synchronously with blockingFirst and saves it, so the
        // pages under test find an app config in CacheStore from their first lifecycle call.
        CacheStore.getInstance().saveAppConfig(HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig("default").blockingFirst().getData());
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : started) {
            // Only activities not yet destroyed are driven through pause, stop and destroy,
            // because some of them may have ended earlier in the test.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Starts what the activity asked for, as the system would. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Polls until the source activity has recorded a start request, since a launch can follow
        // asynchronous loading; the label names what was awaited.
        TestHost.idleUntil(type.getSimpleName() + " asked for", () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the request it returns, so a later follow on the same
        // activity sees the next request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the activity asked for a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the recorded intent so its extras arrive, and setup() runs it
        // through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * True only when the first AVideoView in the feed's window exists, is playing and has a source
     * URL ending in clipPath; if no player is found, it returns false.
     */
    private static boolean plays(VideoShortActivity feed, String clipPath) {
        AVideoView player = find(feed.getWindow().getDecorView(), AVideoView.class);
        return player != null && player.isPlaying() && url(player).endsWith(clipPath);
    }

    @Test
    public void theAuthorPageListsTheAuthorsClipsAndItsFeedPlaysThemPageByPage() {
        // a clip of the short-video tab, whose author the user taps
        PlayEpisodesModel clip = HttpUtils.INSTANCE.createByGson(ApiService.class).getClipShortVideos(0, 20, "c_food")
                .blockingFirst().getData().getList().stream().filter(c -> "u2".equals(c.getAuthorId())).findFirst().get();
        // A bare Activity acts as the tab; only the start request that AlbumActivity.startActivity
        // records on it is used.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startActivity(tab, clip);
        AlbumActivity author = follow(tab, AlbumActivity.class);
        View page = author.getWindow().getDecorView();
        // Waits for one title, then expects the other two titles in the same list, because the
        // author's clips arrive together.
        TestHost.idleUntil("the author's clips", () -> TestHost.findText(page, "凌晨四点的包子铺") != null);
        assertNotNull(TestHost.findText(page, "老街食堂"));
        assertNotNull(TestHost.findText(page, "十块钱吃饱的面馆"));

        tap(TestHost.findText(page, "凌晨四点的包子铺"));
        VideoShortActivity feed = follow(author, VideoShortActivity.class);
        // The feed's player is read by reflection so that starts() can observe every source it
        // begins.
        AVideoView player = ReflectionHelpers.getField(feed, "videoView");
        // Records the URL path of each clip the player starts, so the test can check a clip that
        // began and already ended instead of only the current one.
        List<String> started = starts(player, () -> URI.create(url(player)).getPath());
        TestHost.idleUntil("the tapped clip playing", () -> started.contains("/media/c/c05.m3u8"));

        // a clip that ends moves the feed on by itself (the tapped clip is the second of three), and a clip can end
        // between two looks at the player: what is checked is that the next page's clip started
        ViewPager2 pager = feed.findViewById(R.id.instant_video_vp);
        TestHost.idleUntil("the next clip playing by itself", () -> started.contains("/media/c/c06.m3u8"));
        // Index 2 is the third page: the tapped clip sat at index 1 and the feed moved on once.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aClipOfAnAlbumIsKeptAsFavouriteAndOpensItsAlbum() {
        PlayEpisodesModel clip = HttpUtils.INSTANCE.createByGson(ApiService.class).getClipShortVideos(0, 20, "c_food")
                .blockingFirst().getData().getList().stream().filter(c -> "周末厨房幕后花絮".equals(c.getName())).findFirst().get();
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startActivity(tab, clip);
        AlbumActivity author = follow(tab, AlbumActivity.class);
        View page = author.getWindow().getDecorView();
        TestHost.idleUntil("the clip in the list", () -> TestHost.findText(page, "周末厨房幕后花絮") != null);
        tap(TestHost.findText(page, "周末厨房幕后花絮"));
        VideoShortActivity feed = follow(author, VideoShortActivity.class);
        TestHost.idleUntil("the clip playing", () -> plays(feed, "/media/c/c06.m3u8"));

        View shown = find(feed.findViewById(R.id.instant_video_vp), AVideoView.class);
        View item = (View) shown.getParent().getParent();
        tap(item.findViewById(R.id.av_full_btn_favorite));
        assertNotNull(CacheStore.getInstance().findFavorite(clip.getTag()));
        assertTrue(item.findViewById(R.id.av_full_btn_favorite).isSelected());

        TestHost.idleUntil("the album offer", () -> item.findViewById(R.id.av_full_album_info).isShown());
        tap(item.findViewById(R.id.av_full_album_info));
        VideoActivity album = follow(feed, VideoActivity.class);
        TestHost.idleUntil("the album page", () -> TestHost.findText(album.getWindow().getDecorView(), "周末厨房") != null);
    }
}
