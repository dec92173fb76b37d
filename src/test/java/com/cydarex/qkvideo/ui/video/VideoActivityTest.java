/*
 * Drives VideoActivity end to end under Robolectric against the test backend that TestHost
 * exposes: album pages are opened by the same intent a list builds, then the tests wait on the
 * player, the views, the backend and the events host. Most checks poll with TestHost.idleUntil,
 * because loading, playback and reporting finish on later main-looper turns or later network
 * replies. Helpers find views by type or text, tap through to the nearest click listener, and read
 * the player's address by reflection. Every opened controller is kept so that closeAll can tear it
 * down, and closeAll also resets any RxJava scheduler a test swapped in.
 */
package com.cydarex.qkvideo.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DownloadTaskEntity;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import androidx.recyclerview.widget.RecyclerView;
import com.cydarex.qkvideo.ui.user.MeTab;
import com.cydarex.qkvideo.ui.video.dialog.VideoDetailSourceDialog;
import com.cydarex.qkvideo.ui.video.player.VideoAdDialogView;
import com.cydarex.qkvideo.ui.video.player.VideoAdView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import com.cydarex.qkvideo.ui.video.drawer.VideoInfoSourceFragment;
import com.cydarex.qkvideo.ui.video.drawer.VideoInsSourceFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import app.api.ApiService;
import app.dmp.report.EventsHost;
import playlist.dialog.DefinitionDialog;
import playlist.dialog.EpisodeDialog;
import playlist.dialog.TextListDialog;
import store.CacheStore;
import xyz.doikki.videoplayer.player.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class VideoActivityTest {

    /**
     * Every controller that open or a test builds, kept so closeAll can destroy the pages a test
     * leaves open.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The boot config the start screen fetches and keeps before any page opens. */
    @Before
    public void boot() {
        // Runs before each test so that every page finds a saved app config on opening, just as it
        // would after the start screen; tests that want ads overwrite it with another channel's
        // config.
        CacheStore.getInstance().saveAppConfig(HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig("default").blockingFirst().getData());
    }

    @After
    public void closeAll() {
        // Undoes the TestScheduler that the stall test installs as the computation scheduler, so
        // later tests get real timers again.
        RxJavaPlugins.reset();
        for (ActivityController<?> c : started) {
            // Pages a test already destroyed itself, as the resume test does, are skipped so that
            // destroy is never driven twice.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Opens the play page the way a list does when an album is tapped: VideoActivity.showLaunch with the row's album. */
    ActivityController<VideoActivity> open(String albumId) {
        // Only the album id is set on the row; everything else the page shows is fetched from the
        // backend by the page.
        AlbumModel<?> row = new AlbumModel<>();
        row.setAlbumId(albumId);
        // showLaunch needs a running Activity to start from, so a plain activity is set up to
        // stand in for the list.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivity.showLaunch(list, row);
        // The intent showLaunch sent is taken off the list's shadow, so the play page gets exactly
        // the extras the app puts on it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        started.add(c);
        return c;
    }

    static AVideoView player(Activity activity) {
        return find(activity.getWindow().getDecorView(), AVideoView.class);
    }

    /**
     * Depth-first, parent before children: returns v itself if it matches, otherwise the first
     * match in child order, or null when nothing under v matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger on the view: the nearest clickable view from it upwards takes the tap. */
    static void tap(View v) {
        // Kept only for the failure message, since v is moved up the tree below.
        View start = v;
        while (!v.hasOnClickListeners()) {
            // Reaching a parent that is not a View, such as the view root, means no view on the
            // path has a click listener.
            if (!(v.getParent() instanceof View)) throw new AssertionError("nothing to tap at " + start);
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the work the click posted to the main looper, so callers see its effects right
        // after tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View shown(View root, String text) {
        // Waits until the text appears, then looks it up once more to return the view, which may
        // be rebuilt between the two lookups.
        TestHost.idleUntil("'" + text + "' shown", () -> TestHost.findText(root, text) != null);
        return TestHost.findText(root, text);
    }

    /** The address the player was given. */
    static String url(VideoView player) {
        // Reads the player's private mUrl field by name, because the test needs the exact address
        // handed to the player, such as a signed link or a local file path.
        return ReflectionHelpers.getField(player, "mUrl");
    }

    static String playing(VideoActivity activity) {
        // The play link of the episode the album model marks as current, not the address the
        // player was given.
        return activity.album.getmCurrPlayEpisodes().getPlayLink();
    }

    /** What the player starts playing from now on, each start named by what, in order. */
    static List<String> starts(AVideoView player, Supplier<String> what) {
        // The list is filled later by the listener, one entry each time the state turns to
        // STATE_PLAYING, with the name supplied at that moment; a caller must create it before the
        // tap it wants to observe.
        List<String> started = new ArrayList<>();
        player.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int state) {
                if (state == VideoView.STATE_PLAYING) started.add(what.get());
            }
        });
        return started;
    }

    static void waitPlaying(Activity activity, String episodeName) {
        // The null checks let the condition be polled while the player or the current episode is
        // not yet set up; all four checks must hold on the same poll.
        TestHost.idleUntil(episodeName + " playing", () -> player(activity) != null
                && player(activity).getCurrentPlayState() == VideoView.STATE_PLAYING
                && ((VideoActivity) activity).album.getmCurrPlayEpisodes() != null
                && episodeName.equals(((VideoActivity) activity).album.getmCurrPlayEpisodes().getName()));
    }

    @Test
    public void albumPageShowsTheAlbumPlaysItAndKeepsThePlayRecord() {
        // Signs in on the backend first, so the play record this test checks is uploaded for a
        // signed-in user.
        String token = HttpUtils.INSTANCE.createByGson(ApiService.class).login("h18-viewer").blockingFirst().getData().getToken();
        App.getInstance().setToken(token);
        VideoActivity activity = open("a103").get();
        View page = activity.getWindow().getDecorView();
        // The album's name showing means the detail reply has been laid out.
        TestHost.idleUntil("the album page", () -> TestHost.findText(page, "海港来信") != null);
        for (String episode : new String[]{"1", "2", "3", "4"}) {
            assertNotNull("episode " + episode, TestHost.findText(page, episode));
        }
        waitPlaying(activity, "第1集");
        // the link as the code signs it (its app id and key are blank in the source)
        assertEquals(playing(activity) + "?sign=&app_id=", url(player(activity)));

        // Polls the backend's play records until one for a103 appears, since the upload runs after
        // playback starts.
        TestHost.idleUntil("the play record on the backend", () -> {
            List<PlayRecordBean> records = HttpUtils.INSTANCE.createByGson(ApiService.class).getPlayRecords().blockingFirst().getData();
            return records != null && records.stream().anyMatch(r -> "a103".equals(r.getAlbumId()));
        });
        AlbumModel<?> history = CacheStore.getInstance().findPlayHistoryAlbum("a103");
        assertNotNull(history);
        // Index 0 is the first episode, the one that was playing.
        assertEquals(0, history.getCurIndex());
        assertEquals("a103", CacheStore.getInstance().getLastPlayRecord().getAlbumId());
    }

    @Test
    public void aTappedEpisodePlaysAndItsEndPlaysTheNextOne() {
        VideoActivity activity = open("a103").get();
        View page = activity.getWindow().getDecorView();
        waitPlaying(activity, "第1集");
        // Waits for the episode button labelled 3, then taps it.
        tap(shown(page, "3"));
        waitPlaying(activity, "第3集");
        assertTrue(playing(activity).endsWith("/media/v/a103/5/3.m3u8"));
        // The current episode's button is drawn in the orange font colour.
        assertEquals(activity.getResources().getColor(R.color.default_font_orange), TestHost.findText(page, "3").getCurrentTextColor());

        // No further tap: episode 3 plays to its end and the page moves on to episode 4 by itself,
        // which then gets the orange colour.
        waitPlaying(activity, "第4集");
        assertEquals(activity.getResources().getColor(R.color.default_font_orange), TestHost.findText(page, "4").getCurrentTextColor());
        // signed out, the play record's upload is refused as not signed in, with no network error shown
        assertNotEquals("网络请求异常，请检查网络连接设置。", MeTab.lastToast());
    }

    @Test
    public void afterTheLastEpisodeTheRecommendedAlbumOpens() {
        VideoActivity activity = open("a201").get();
        // Waits for the album's one recommendation to arrive, so its id can be compared with the
        // next page's album.
        TestHost.idleUntil("the recommendation", () -> activity.album.getModuleReferralList() != null && activity.album.getModuleReferralList().size() == 1);
        String recommended = ((AlbumModel.ModuleReferralListBean) activity.album.getModuleReferralList().get(0)).getAlbum_id();
        waitPlaying(activity, "正片");
        // After the album's single episode ends, the page launches the next album; its intent is
        // peeked first, then taken.
        TestHost.idleUntil("the next page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // The next page gets the recommended album as a serialized AlbumModel under
        // VideoActivity.TAG, the same way open passes albums in.
        assertEquals(recommended, ((AlbumModel<?>) next.getSerializableExtra(VideoActivity.TAG)).getAlbumId());
    }

    @Test
    public void reopeningTheAlbumResumesTheEpisodeAndPositionLeft() {
        ActivityController<VideoActivity> first = open("a701");
        waitPlaying(first.get(), "第1集");
        tap(shown(first.get().getWindow().getDecorView(), "2"));
        waitPlaying(first.get(), "第2集");
        // Advances the main looper's clock by 15 seconds so that episode 2 plays up to about that
        // point before the page is destroyed and the position is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        first.pause().stop().destroy();

        VideoActivity again = open("a701").get();
        waitPlaying(again, "第2集");
        long position = player(again).getCurrentPosition();
        // Accepts a window from 14 to 20 seconds, in milliseconds, so that how the saved position
        // rounds and how long reopening takes do not make the test fail.
        assertTrue("resumed at " + position, position >= 14_000 && position < 20_000);
    }

    @Test
    public void theIntroEpisodeAndClipDrawersOpenWithTheAlbumsData() {
        VideoActivity activity = open("a401").get();
        View page = activity.getWindow().getDecorView();
        waitPlaying(activity, "第3期");

        // The intro tab opens the detail drawer, which shows the album's people and its
        // description.
        tap(shown(page, "简介"));
        shown(page, "陈默");
        assertNotNull(TestHost.findText(page, "每周一道家常菜，每期一位神秘客人。"));
        // Closes the detail drawer before the episode entry below is tapped.
        activity.hideDetailFragment();

        // The latest-episode label opens the episode drawer; the test waits until a
        // VideoInfoSourceFragment is visible.
        tap(shown(page, "更新至第3期"));
        TestHost.idleUntil("the episode drawer", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VideoInfoSourceFragment && f.isVisible()));
        View drawer = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoInfoSourceFragment).findFirst().get().getView();
        // Taps an episode in the drawer's own view, and so not a same-labelled one on the page
        // underneath.
        tap(shown(drawer, "第1期"));
        waitPlaying(activity, "第1期");
        activity.hideSourceFragment();

        // Tapping a clip's title plays the clip; isSwitching together with isPlaying is the state
        // the test waits for.
        tap(shown(page, "周末厨房幕后花絮"));
        TestHost.idleUntil("the clip playing", () -> activity.isSwitching && player(activity).isPlaying());
        // The more button next to the clips opens the clips drawer, which must list both clips.
        tap(page.findViewById(R.id.info_ins_more));
        View clips = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoInsSourceFragment).findFirst().get().getView();
        shown(clips, "十块钱吃饱的面馆");
        shown(clips, "周末厨房幕后花絮");
    }

    /** The source picker under the album's name, and the source of the given row in it. */
    static void pickSource(VideoActivity activity, int row) {
        View page = activity.getWindow().getDecorView();
        // The picker is part of the album detail, so the test waits for it to be inflated before
        // tapping it.
        TestHost.idleUntil("the source picker", () -> page.findViewById(R.id.info_source_layout) != null);
        tap(page.findViewById(R.id.info_source_layout));
        TestHost.idleUntil("the source list", () -> find(page, VideoDetailSourceDialog.class) != null);
        RecyclerView list = find(find(page, VideoDetailSourceDialog.class), RecyclerView.class);
        // row is a zero-based child index of the list, so the list needs more than row children
        // before that child can be tapped.
        TestHost.idleUntil("the rows", () -> list.getChildCount() > row);
        tap(list.getChildAt(row));
    }

    @Test
    public void aWebSourceThatFailsFallsThroughToTheNextWebSource() {
        VideoActivity activity = open("a102").get();
        waitPlaying(activity, "第1集");
        // Makes the player fail with an IOException for the first web source's episode-1 address;
        // that failure must move playback on to the second web source's address.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TestHost.backend() + "media/w/vod-a102/1.m3u8"), new IOException("unreachable"));
        pickSource(activity, 1);
        TestHost.idleUntil("the second web source playing", () -> player(activity).isPlaying()
                && url(player(activity)).endsWith("/media/w/vod-a102/b/1.m3u8"));
    }

    @Test
    public void theObrilorSourcePlaysTheUrlItsSdkResolves() {
        VideoActivity activity = open("a701").get();
        waitPlaying(activity, "第1集");
        // Row 1 on album a701 is the source whose stream the SDK resolves; the player must end up
        // on the backend stream that the SDK hands back.
        pickSource(activity, 1);
        TestHost.idleUntil("the resolved stream playing", () -> player(activity).isPlaying()
                && url(player(activity)).endsWith("/media/v/a701/1/1.m3u8"));
        // The duration of that resolved stream as the player reports it, in milliseconds.
        assertEquals(8000, player(activity).getDuration());
    }

    @Test
    public void anH5SourceOpensTheEpisodesPageInTheWebPlayer() {
        VideoActivity activity = open("a701").get();
        waitPlaying(activity, "第1集");
        // Row 2 on a701 is the H5 source, which swaps the native player for a VideoPlayerWebView.
        pickSource(activity, 2);
        TestHost.idleUntil("the web player", () -> find(activity.getWindow().getDecorView(), VideoPlayerWebView.class) != null);
        VideoPlayerWebView web = find(activity.getWindow().getDecorView(), VideoPlayerWebView.class);
        // The web player is given that source's episode-1 link directly, with no signature added.
        assertEquals(TestHost.backend() + "media/v/a701/2/1.m3u8", shadowOf(web).getLastLoadedUrl());
    }

    /** The picker dialog the last tap opened, with its rows laid out. */
    static RecyclerView pickerRows(Class<? extends Dialog> type) {
        // The latest dialog must be of the expected type and still showing; the message on failure
        // is the dialog itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.select_episodes_recycler);
        TestHost.idleUntil("the picker's rows", () -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void inFullScreenTheEpisodeSpeedAndDefinitionPickersListAndCallTheActivityBack() {
        VideoActivity activity = open("a103").get();
        waitPlaying(activity, "第1集");
        // The player's controller buttons are looked up by id on the activity, and the ones below
        // are reached in full screen.
        tap(activity.findViewById(R.id.av_btn_fullscreen));
        assertTrue(player(activity).isFullScreen());

        tap(activity.findViewById(R.id.av_btn_select_episodes));
        RecyclerView episodes = pickerRows(EpisodeDialog.class);
        // One row for each of the album's four episodes.
        assertEquals(4, episodes.getAdapter().getItemCount());
        // an episode can end between two looks at the player: what is checked is that the picked one started
        List<String> started = starts(player(activity), () -> activity.album.getmCurrPlayEpisodes().getName());
        // Child 2 is the third row, episode 3; started is created before the tap so that its start
        // is recorded.
        tap(episodes.getChildAt(2));
        TestHost.idleUntil("第3集 playing", () -> started.contains("第3集"));
        // Picking a row dismisses its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(activity.findViewById(R.id.av_btn_speed));
        RecyclerView speeds = pickerRows(TextListDialog.class);
        // six speeds, whose labels the source leaves blank
        assertEquals(6, speeds.getAdapter().getItemCount());
        assertEquals("", ((TextView) speeds.getChildAt(0).findViewById(R.id.item_select_episodes)).getText().toString());
        tap(speeds.getChildAt(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(activity.findViewById(R.id.av_btn_selectHD));
        RecyclerView definitions = pickerRows(DefinitionDialog.class);
        // The album's episode offers one definition.
        assertEquals(1, definitions.getAdapter().getItemCount());
        tap(definitions.getChildAt(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // playback goes on (an episode that ends between two looks is followed by the next one)
        TestHost.idleUntil("playback going on", () -> player(activity).isPlaying());
    }

    @Test
    public void backLeavesFullScreenFirstThenThePage() {
        VideoActivity activity = open("a103").get();
        waitPlaying(activity, "第1集");
        tap(activity.findViewById(R.id.av_btn_fullscreen));
        // one press of the phone's back key, down and up, leaves full screen only
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player(activity).isFullScreen());
        assertFalse(activity.isFinishing());
        tap(activity.findViewById(R.id.av_btn_fullscreen));
        // With the player in full screen again, onBackPressed also only leaves full screen, and
        // the second call then finishes the page.
        activity.onBackPressed();
        assertFalse(player(activity).isFullScreen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkADownloadedAlbumPlaysFromItsFiles() throws Exception {
        // what the download engine leaves once episode 1 of the album is done: the album as the play page had
        // it, and the episode's playlist in the app's video folder
        AlbumModel<?> album = HttpUtils.INSTANCE.createByGson(ApiService.class).getAlbumDetail("a101", "0").blockingFirst().getData();
        album.setmCurrPlaySource(album.getSourceList().get(0));
        PlayEpisodesModel episode = album.getmCurrPlaySource().getEpisodes().get(0);
        // The downloaded playlist is named by the episode's global vid plus .m3u8, in the app's
        // external video folder.
        File playlist = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("video"), episode.getGlobalVid() + ".m3u8");
        // Copies the playlist from the backend link, so that the local file has the stream's
        // content.
        try (InputStream in = new URL(episode.getPlayLink()).openStream()) {
            Files.copy(in, playlist.toPath());
        }
        DownloadTaskEntity task = new DownloadTaskEntity();
        task.setName(episode.getGlobalVid());
        task.setPlayLink(episode.getPlayLink());
        task.setPath(playlist.getPath());
        // The cached episode and its finished task tie the local file to the album; addDownloaded
        // saves them in the store the page reads.
        album.setmCacheEpisodes(episode);
        album.setDownloadTaskEntity(task);
        CacheStore.getInstance().addDownloaded(album);

        // A null active network means the app sees no connection, so the page has to play from the
        // downloaded file.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VideoActivity activity = open("a101").get();
        waitPlaying(activity, "第1集");
        // The player is given the local file path, not a backend link.
        assertEquals(playlist.getPath(), url(player(activity)));
        // The album's title still shows, taken from the saved album since the backend cannot be
        // reached.
        assertNotNull(TestHost.findText(activity.getWindow().getDecorView(), "青石巷的春天"));
    }

    @Test
    public void aDeepLinkAsksTheBackendForTheLinkedAlbumWithWhatItsBlankKeysRead() throws Exception {
        // A deep link whose query has a blank key and a103 as its value; the page must read the
        // album id from it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qkvideo://play?=a103"))
                .setClassName(RuntimeEnvironment.getApplication(), VideoActivity.class.getName());
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, link).setup();
        started.add(c);
        // album is set only once the backend replies, so the test polls for it.
        TestHost.idleUntil("the album of the link", () -> c.get().album != null);
        assertEquals("a103", c.get().album.getAlbumId());
        // The backend's request log is read whole: the \A delimiter makes the first token run to
        // the end of the stream.
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            String log = in.useDelimiter("\\A").next();
            // Both vid and sid carry the value read from the blank key.
            assertTrue(log, log.contains("/app/v1/clipShortAlbum") && log.contains("vid=a103&sid=a103"));
        }
    }

    @Test
    public void aWebSourceStalledForTenSecondsGivesWayToTheNextOne() {
        // A TestScheduler takes the place of the computation scheduler, so the page's stall timer
        // fires only when the test advances this clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        VideoActivity activity = open("a102").get();
        waitPlaying(activity, "第1集");
        // the first web source's stream never gets ready
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.backend() + "media/w/vod-a102/1.m3u8"), new ShadowMediaPlayer.MediaInfo(6000, -1));
        pickSource(activity, 1);
        // Waits until the player holds the stalled address in the preparing state before any time
        // passes.
        TestHost.idleUntil("the stalled source", () -> url(player(activity)).endsWith("/media/w/vod-a102/1.m3u8")
                && player(activity).getCurrentPlayState() == VideoView.STATE_PREPARING);
        // Ten seconds on the test clock, the stall limit, is enough to move playback to the second
        // web source.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        TestHost.idleUntil("the next web source playing", () -> player(activity).isPlaying()
                && url(player(activity)).endsWith("/media/w/vod-a102/b/1.m3u8"));
    }

    @Test
    public void turningThePhoneToLandscapeMakesThePlayerFullScreen() {
        // Auto-rotate must be on, or the page's orientation handling ignores the sensor.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The accelerometer is added before the page opens, so that the page can find it and
        // register a listener on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        VideoActivity activity = open("a103").get();
        waitPlaying(activity, "第1集");
        // Gravity along negative x means the phone lies on its side, which must turn on full
        // screen; gravity along y means it stands upright again, which must leave it.
        gravity(sensors, -9.8f, 0f);
        assertTrue(player(activity).isFullScreen());
        gravity(sensors, 0f, 9.8f);
        assertFalse(player(activity).isFullScreen());
    }

    /** The accelerometer reads gravity along the phone's x and y axes. */
    private static void gravity(SensorManager sensors, float x, float y) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends one reading on the x and y axes with z at 0, and idles the main looper so that the
        // page's reaction is applied before returning.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withAdsOnThePreRollPlaysFirstThenTheEpisode() {
        // The ad config has to be in place before the page opens, since the page reads it on
        // opening.
        adsOn();
        VideoActivity activity = open("a103").get();
        TestHost.idleUntil("the pre-roll", () -> find(activity.getWindow().getDecorView(), VideoAdView.class) != null
                && find(activity.getWindow().getDecorView(), VideoAdView.class).isShown());
        // While the pre-roll ad is shown the episode is not playing; the ad view must be hidden
        // once episode 1 plays.
        assertFalse(player(activity).isPlaying());
        waitPlaying(activity, "第1集");
        assertFalse(find(activity.getWindow().getDecorView(), VideoAdView.class).isShown());
    }

    @Test
    public void withAdsOnAPlayedEpisodeShowsTheCornerAdAtItsTimeAndReportsIt() {
        VideoActivity activity = playingWithAdEvents("a103");
        // the position's first time is the episode's minute 0; its first slot has no id and passes to the next
        View page = activity.getWindow().getDecorView();
        // Waits for the corner ad view to show with the ad's text, which comes after its time in
        // the episode.
        TestHost.idleUntil("the corner ad", () -> find(page, VideoAdDialogView.class) != null
                && find(page, VideoAdDialogView.class).isShown() && texts(find(page, VideoAdDialogView.class)).contains("gdt-corner-01"));
        // Waits until an event for the corner position with an adac of 7 has reached the events
        // host.
        TestHost.idleUntil("its show at the events host", () -> adEvents("play-conner").contains("7"));
    }

    /** The shown texts under v, joined. */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Only TextViews that are shown count; each text is followed by a bar, and the children of
        // groups are added in child order.
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The boot config of the channel with ads, kept and applied as the start screen does. */
    private static void adsOn() {
        // Fetches the boot config of the ads channel and saves it in place of the default one that
        // boot saved.
        AppConfigBean config = HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig("test_ads").blockingFirst().getData();
        CacheStore.getInstance().saveAppConfig(config);
        Map<String, Integer> settings = new HashMap<>();
        // Maps each ad position name to its state, as the app's settings map expects; for a
        // duplicated position name, the last entry wins.
        for (AdPositionBean.ListBean position : config.getAdBoot()) settings.put(position.getPosition(), position.getState());
        App.getWeakInstance().setSettingsMap(settings);
    }

    /** The album's first episode playing with ads on, the ad events reaching the events host. */
    private VideoActivity playingWithAdEvents(String albumId) {
        adsOn();
        EventsHost.reset();
        App.getInstance().debuggable = true; // a debug build's batches reach the events host as plain JSON
        VideoActivity activity = open(albumId).get();
        waitPlaying(activity, "第1集");
        return activity;
    }

    /** The ad events (DmpReporter's adac) of the position that reached the events host. */
    private static List<String> adEvents(String position) {
        List<String> out = new ArrayList<>();
        // Only events whose adpos field equals the position are taken, in the order the events
        // host returns them.
        for (JsonObject e : EventsHost.events("adpos", position)) out.add(e.get("adac").getAsString());
        return out;
    }

    @Test
    public void withAdsOnTheAlbumPageShowsItsDetailAdAfterItsRoundAndReportsItsShowAndClick() {
        VideoActivity activity = playingWithAdEvents("a701");
        View page = activity.getWindow().getDecorView();
        TestHost.idleUntil("the ad slot", () -> page.findViewById(R.id.info_ad_container) != null);
        ViewGroup slot = page.findViewById(R.id.info_ad_container);
        // The slot starts hidden and shows only after the ad's round.
        assertEquals(View.GONE, slot.getVisibility());
        // Advances the main looper by 31 seconds, so that the round passes and the detail ad is
        // loaded into the slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestHost.idleUntil("the detail ad", () -> slot.isShown() && texts(slot).contains("gdt-detail-01"));
        // Waits for an event with an adac of 7 for the detail position, as with the corner ad.
        TestHost.idleUntil("its show at the events host", () -> adEvents("detail").contains("7"));

        // Tapping the image must send an event with an adac of 8 for the same position.
        tap(slot.findViewById(R.id.ll_image_container));
        TestHost.idleUntil("its click at the events host", () -> adEvents("detail").contains("8"));
        // closed: the slot empties (the code reports no close for this place)
        tap(slot.findViewById(R.id.image_cancel));
        // After the cancel tap the slot no longer shows the ad's text.
        TestHost.idleUntil("the empty slot", () -> !texts(slot).contains("gdt-detail-01"));
    }
}
