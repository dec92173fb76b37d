/*
 * Checks the home tab of MainActivity: the channel tabs and the start channel, the hot-search
 * marquee, the top-bar buttons, back handling with an exit confirm, teen mode, the continue popup
 * for the last-played album, and the focus banner with its blurred top bar. startHome saves an app
 * config before building the activity and waits for the channel tabs. home and lastPlayed are
 * shared with HomeChildFragmentTest. Each test stores its own controller so that finish() can tear
 * it down.
 */
package com.cydarex.qkvideo.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.banner.ImageAdapter;
import com.cydarex.qkvideo.ui.history.HistoryActivity;
import com.cydarex.qkvideo.ui.screening.ScreeningActivity;
import com.cydarex.qkvideo.ui.search.SearchActivity;
import com.cydarex.qkvideo.ui.ticket.TicketActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> controller;

    /** MainActivity as the start leaves it (agreement confirmed), with its home tab's channels loaded. */
    public static ActivityController<MainActivity> startHome(boolean teenMode) {
        // The config is saved before the activity is built, so MainActivity starts with the
        // agreement already confirmed and with the requested teen mode.
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        config.setTeenMode(teenMode);
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idleUntil("the home channels", () -> home(controller.get()).homeTopTabLayout.getTabCount() > 0);
        return controller;
    }

    public static HomeFragment home(MainActivity activity) {
        // The home fragment is item 0 of the main view pager's adapter.
        return (HomeFragment) ((MainActivity.MainPagerAdapter) activity.mainVp.getAdapter()).getItem(0);
    }

    private static List<String> tabNames(HomeFragment home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.homeTopTabLayout.getTabCount(); i++) {
            names.add(home.homeTopTabLayout.getTabAt(i).getText().toString());
        }
        return names;
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @After
    public void finish() {
        // A test that fails before startHome has no controller to tear down.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theHomeTabShowsTheChannelsAndItsHotSearchOpensSearch() {
        controller = startHome(false);
        HomeFragment home = home(controller.get());
        // the feed channel and the index channel come first; the index channel is the start page
        assertEquals(Arrays.asList("看点", "精选", "电视剧", "电影", "动漫", "综艺", "少儿", "短剧"), tabNames(home));
        // Index 1, "精选", is selected at start, not the first tab.
        assertEquals(1, home.homeTopTabLayout.getSelectedTabPosition());

        // Waits until all six hot searches are in the marquee.
        TestHost.idleUntil("the hot searches", () -> home.homeSearchMarqueeView.getChildCount() == 6);
        TextView third = (TextView) home.homeSearchMarqueeView.getChildAt(2);
        assertEquals("小狐狸的森林", third.getText().toString());
        third.performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search extra is "小狐狸", not the full shown text "小狐狸的森林".
        assertEquals("小狐狸", search.getStringExtra("search_hot"));
        // The ref extra names the home page as the source of the search.
        assertEquals("首页", search.getStringExtra("ref"));
    }

    @Test
    public void theTopBarButtonsOpenHistoryScreeningAndTheTicketPage() {
        controller = startHome(false);
        HomeFragment home = home(controller.get());
        home.homeTopBtnHistory.performClick();
        // Each click is followed by reading its own intent, because nextStarted removes the intent
        // it returns.
        assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.homeTopBtnScreening.performClick();
        assertEquals(ScreeningActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.imageHomeLogo.performClick();
        assertEquals(TicketActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTheStartChannelThenAsksBeforeLeaving() {
        controller = startHome(false);
        HomeFragment home = home(controller.get());
        // Tab 3 is selected so that the first back press has a channel to return from.
        home.homeTopTabLayout.getTabAt(3).select();

        controller.get().onBackPressed();
        assertEquals(1, home.homeTopTabLayout.getSelectedTabPosition());
        // The first back press only returns to the start channel; the activity keeps running.
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        // The second back press, now on the start channel, shows the exit confirm.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        View decor = exit.getWindow().getDecorView();
        assertNotNull(TestHost.findText(decor, "确定要退出吗？"));
        TestHost.findText(decor, "取消").performClick();
        // Cancel closes the dialog without finishing the activity.
        assertFalse(exit.isShowing());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        // The third back press opens a new dialog, read afresh from ShadowDialog.
        Dialog again = ShadowDialog.getLatestDialog();
        TestHost.findText(again.getWindow().getDecorView(), "退出").performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void teenModeKeepsOnlyTheChildrensChannel() {
        controller = startHome(true);
        HomeFragment home = home(controller.get());
        // Teen mode leaves a single tab, and the search bar is hidden.
        assertEquals(Arrays.asList("少儿"), tabNames(home));
        assertEquals(View.GONE, home.llSearchContent.getVisibility());
    }

    /** The record the play page keeps of the album last played: episode 3 of a series, 40% in. */
    static AlbumModel lastPlayed() {
        AlbumModel album = new AlbumModel();
        album.setAlbumId("a104");
        album.setName("北山风雪");
        album.setAreaName("内地");
        album.setShowType("1");
        album.setVideoType("1");
        album.setSource("5");
        // These fields feed the texts the tests look for: mCurPercent 40 appears as "已看 40%", and
        // the episode name as "第3集".
        album.setmCurPercent(40);
        PlaySourceModel source = new PlaySourceModel();
        source.setPlayType(5);
        source.setEpisodeStatus("1");
        album.setmCurrPlaySource(source);
        PlayEpisodesModel episode = new PlayEpisodesModel();
        episode.setEpisode("3");
        episode.setName("第3集");
        album.setmCurrPlayEpisodes(episode);
        return album;
    }

    @Test
    public void theLastPlayedAlbumPopsUpToContinueAndClosesItself() {
        CacheStore.getInstance().saveLastPlayRecord(lastPlayed());
        controller = startHome(false);
        View screen = controller.get().getWindow().getDecorView();
        // The popup is ready once it shows both the album name and the episode.
        TestHost.idleUntil("the continue popup", () -> TestHost.findText(screen, "北山风雪") != null
                && TestHost.findText(screen, "第3集") != null);
        assertNotNull(TestHost.findText(screen, "已看 40%"));

        screen.findViewById(R.id.dialog_btn_play).performClick();
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a104", ((AlbumModel) play.getSerializableExtra(VideoActivity.TAG)).getAlbumId());
        // Starting playback from the popup also closes it.
        TestHost.idleUntil("the popup to close", () -> screen.findViewById(R.id.dialog_btn_play) == null);
    }

    @Test
    public void theContinuePopupClosesAfterFiveSecondsUntouched() {
        CacheStore.getInstance().saveLastPlayRecord(lastPlayed());
        controller = startHome(false);
        View screen = controller.get().getWindow().getDecorView();
        TestHost.idleUntil("the continue popup", () -> screen.findViewById(R.id.dialog_btn_play) != null);
        // Uptime is read once the popup is shown, so the open time measures only the wait for it
        // to close.
        long shown = SystemClock.uptimeMillis();
        TestHost.idleUntil("the popup to close", () -> screen.findViewById(R.id.dialog_btn_play) == null);
        long open = SystemClock.uptimeMillis() - shown;
        // Five seconds is expected, with a window of 4500 to 7000 ms, since the waiting loop
        // advances the clock in steps.
        assertTrue("open for " + open + " ms", open >= 4500 && open <= 7000);
        // Closing on its own must not start the play page.
        assertNull(nextStarted());
    }

    @Test
    public void theFocusBannerShowsItsAlbumsAndItsPictureBlursBehindTheTopBar() {
        controller = startHome(false);
        HomeFragment home = home(controller.get());
        HomeChildFragment picks = HomeChildFragmentTest.channel(home, 1);
        // The first row of the start channel holds the focus banner.
        Banner banner = picks.recyclerView.getChildAt(0).findViewById(R.id.item_banner);
        // getRealCount counts the albums themselves, four here.
        assertEquals(4, ((ImageAdapter) banner.getAdapter()).getRealCount());
        assertNotNull(TestHost.findText(banner, "长河夜渡"));

        TestHost.idleUntil("the blurred picture", () -> home.bgBlur.getDrawable() != null);
        // The blurred picture is shown behind the top bar while the channel is at its top.
        assertEquals(View.VISIBLE, home.llBlur.getVisibility());
        // scrolled down, the top bar turns light and the blur goes; back at the top it returns
        picks.recyclerView.scrollBy(0, 300);
        // Scrolled 300 px down, the blur layer is hidden; scrolling back by the same amount shows
        // it again.
        TestHost.idleUntil("the light top bar", () -> home.llBlur.getVisibility() == View.GONE);
        picks.recyclerView.scrollBy(0, -300);
        TestHost.idleUntil("the blurred top bar", () -> home.llBlur.getVisibility() == View.VISIBLE);
    }
}
