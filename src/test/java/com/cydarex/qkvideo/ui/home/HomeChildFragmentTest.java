/*
 * Drives the home channel pages (HomeChildFragment) inside a MainActivity started by
 * HomeFragmentTest.startHome. The static helpers channel, open, scrollTo, row and tap find a page,
 * bring it into view, scroll to a row and tap whatever ancestor takes the click; HomeFragmentTest
 * reuses channel. The tests cover album and drama taps, the favourite toggle, a more link that
 * switches channels, back-to-top, the last-played album at the front of a drawer, paging with
 * load-more and pull-to-refresh, and a feed item that plays inline. Started activities are read as
 * recorded intents, not launched.
 */
package com.cydarex.qkvideo.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.ThemeItemBean;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.find.ThemeActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import store.CacheStore;
import xyz.doikki.videoplayer.player.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class HomeChildFragmentTest {
    /**
     * Each test sets this itself; it stays null if a test fails before starting home, which
     * finish() allows for.
     */
    private ActivityController<MainActivity> controller;

    /** The home channel page at that position, once its first rows are bound. */
    public static HomeChildFragment channel(HomeFragment home, int position) {
        // Asks the view pager's adapter for the page fragment at that position, whether or not it
        // is the selected page.
        HomeChildFragment page = (HomeChildFragment) home.homeContentViewPager.getAdapter()
                .instantiateItem(home.homeContentViewPager, position);
        // A tag on the first child is taken as the sign that its row has been bound, not just laid
        // out.
        TestHost.idleUntil("the channel's rows", () -> page.recyclerView != null && page.recyclerView.getChildCount() > 0
                && page.recyclerView.getChildAt(0).getTag() != null);
        return page;
    }

    /** Taps the channel's tab and returns its page once it is in view with its first rows bound. */
    static HomeChildFragment open(HomeFragment home, int position) {
        // Selecting the tab moves the view pager, but only with an animated scroll.
        home.homeTopTabLayout.getTabAt(position).select();
        ViewPager pager = home.homeContentViewPager;
        // the pager glides to the page frame by frame as it is drawn; the host draws none, so its scroll step runs here
        TestHost.idleUntil("the channel in view", () -> {
            pager.computeScroll();
            // The page is in view once the scroll offset is a whole number of page widths: for
            // position 5 on a pager 1080 px wide, 5400.
            return pager.getScrollX() == position * pager.getWidth();
        });
        return channel(home, position);
    }

    /** Scrolls the channel until a row shows the text, as a user looks for it. */
    static TextView scrollTo(HomeChildFragment page, String text) {
        RecyclerView list = page.recyclerView;
        // Makes one pass per adapter item at most. Each pass checks the rows on screen, then moves
        // on to position i and waits for the layout before checking again.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView found = TestHost.findText(list, text);
            if (found != null) return found;
            list.scrollToPosition(i);
            TestHost.idleUntil("a layout", () -> !list.isLayoutRequested());
        }
        // Raised when no pass has found the text, so the calling test fails there.
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view, or the row or cell around it that takes the tap. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private Intent nextStarted() {
        // Returns the latest intent recorded by Robolectric for the main activity and removes it,
        // so the next call sees only later starts.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @After
    public void finish() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theStartChannelShowsItsDrawersAndAnAlbumTapOpensThePlayPage() {
        controller = HomeFragmentTest.startHome(false);
        // Position 1 is the start channel, as HomeFragmentTest's tab order shows.
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        View page = picks.getView();
        assertNotNull(TestHost.findText(page, "热播好剧"));
        assertNotNull(TestHost.findText(page, "更多"));

        tap(TestHost.findText(page, "青石巷的春天"));
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The album travels as a Serializable extra under VideoActivity.TAG, and its refer field
        // names the home page as the source.
        AlbumModel album = (AlbumModel) play.getSerializableExtra(VideoActivity.TAG);
        assertEquals("a101", album.getAlbumId());
        assertEquals("首页", album.getmRefer());
    }

    @Test
    public void theFeedsFavouriteToggleIsKeptInCacheStore() {
        // The favourite is cleared first, so the toggle always starts from "收藏" whatever an
        // earlier test left in the cache.
        CacheStore.getInstance().removeFavoriteItem("a102");
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment feed = channel(HomeFragmentTest.home(controller.get()), 0);
        // The first child of channel 0, the feed, is expected to hold the album a102.
        View first = feed.recyclerView.getChildAt(0);
        assertEquals("长河夜渡", ((TextView) first.findViewById(R.id.item_album_title)).getText().toString());
        TextView favourite = first.findViewById(R.id.item_album_btn_favorite_text);
        assertEquals("收藏", favourite.getText().toString());

        tap(favourite);
        assertEquals("已收藏", favourite.getText().toString());
        assertEquals("长河夜渡", CacheStore.getInstance().findFavorite("a102").getName());
        tap(favourite);
        assertEquals("收藏", favourite.getText().toString());
        // The second tap must remove the favourite from the store, not just change the label.
        assertNull(CacheStore.getInstance().findFavorite("a102"));
    }

    @Test
    public void aMoreLinkToAChannelSwitchesTheHomeChannel() {
        controller = HomeFragmentTest.startHome(false);
        HomeFragment home = HomeFragmentTest.home(controller.get());
        HomeChildFragment picks = channel(home, 1);
        tap(scrollTo(picks, "全部电影"));
        // Index 3 is the film channel in the tab order that HomeFragmentTest checks.
        TestHost.idleUntil("the film channel", () -> home.homeContentViewPager.getCurrentItem() == 3);
        assertEquals("电影", home.homeTopTabLayout.getTabAt(home.homeTopTabLayout.getSelectedTabPosition()).getText().toString());
    }

    /** The row at that position, scrolled to the top of the channel. */
    static View row(RecyclerView list, int position) {
        ((GridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        TestHost.idleUntil("a layout", () -> !list.isLayoutRequested());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aDramaOpensTheDramaPageAndChangeBringsTheNextDramas() {
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        RecyclerView list = picks.recyclerView;
        // Adapter position of the row that holds the block's title; the block's cards follow it at
        // fixed offsets.
        int title = list.getChildAdapterPosition(list.findContainingItemView(scrollTo(picks, "短剧推荐")));
        // the drama block: a head card and six more, then the change button
        View head = row(list, title + 1);
        String headTitle = ((TextView) head.findViewById(R.id.tv_title)).getText().toString();
        List<String> shown = new ArrayList<>();
        for (int i = title + 2; i <= title + 7; i++) {
            shown.add(((TextView) row(list, i).findViewById(R.id.item_album_title)).getText().toString());
        }
        // Together with the head card's title, shown holds all seven dramas on the current page.
        shown.add(headTitle);

        tap(row(list, title + 1));
        Intent drama = nextStarted();
        assertEquals(DramaApiDetailActivity.class.getName(), drama.getComponent().getClassName());
        // The drama handed to the detail page is the head card's drama.
        assertEquals(headTitle, DramaApiDetailActivity.Companion.getDrama().title);

        // the next recommended page: seven dramas not shown before
        tap(row(list, title + 8).findViewById(R.id.tv_change));
        // The change is done once the head card shows a title that is not among the seven shown
        // before.
        TestHost.idleUntil("the next dramas", () -> !shown.contains(
                ((TextView) row(list, title + 1).findViewById(R.id.tv_title)).getText().toString()));
        // The change button keeps its label after the swap.
        assertEquals("换一换", ((TextView) row(list, title + 8).findViewById(R.id.tv_change)).getText().toString());
    }

    @Test
    public void backToTopScrollsTheChannelToItsFirstRow() {
        controller = HomeFragmentTest.startHome(false);
        MainActivity main = controller.get();
        HomeChildFragment picks = channel(HomeFragmentTest.home(main), 1);
        // Scrolled 4000 px down, the home navigation item's title turns into "顶部".
        picks.recyclerView.scrollBy(0, 4000);
        TestHost.idleUntil("the back-to-top button", () -> "顶部".contentEquals(main.mainBottomView.getMenu().findItem(R.id.nav_main_home).getTitle()));

        // Selecting the home item again while it reads "顶部" scrolls the channel back to its first
        // row.
        main.mainBottomView.setSelectedItemId(R.id.nav_main_home);
        TestHost.idleUntil("the first row", () -> picks.gridLayoutManager.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void theLastPlayedAlbumLeadsTheFirstRecommendedDrawer() {
        // Saved before the activity starts, so the first load of the start channel can pick it up.
        CacheStore.getInstance().saveLastPlayRecord(HomeFragmentTest.lastPlayed());
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        RecyclerView list = picks.recyclerView;
        int title = list.getChildAdapterPosition(list.findContainingItemView(scrollTo(picks, "热播好剧")));
        View first = row(list, title + 1);
        assertEquals("北山风雪", ((TextView) first.findViewById(R.id.item_album_title)).getText().toString());
        // The subtitle is built from the record: episode name "第3集" and mCurPercent 40 become "第3集
        // 已看 40%".
        assertEquals("第3集  已看 40%", ((TextView) first.findViewById(R.id.item_album_subtitle)).getText().toString());
        // the drawer keeps its six albums: the album moved to the front, not added twice
        List<String> names = new ArrayList<>();
        for (int i = title + 1; i <= title + 6; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.item_album_title)).getText().toString());
        }
        // The last-played album comes first and the other five follow, so the drawer still holds
        // six entries.
        assertEquals(java.util.Arrays.asList("北山风雪", "青石巷的春天", "长河夜渡", "海港来信", "第七站台", "纸飞机"), names);
    }

    @Test
    public void aTopicTheServerNoLongerHasShowsTheEmptyView() {
        ThemeItemBean gone = new ThemeItemBean();
        // Id 99 stands for a special that the server does not return.
        gone.setId(99);
        gone.setSpecial_name("旧专题");
        // A plain activity is built only to call ThemeActivity.startActivity, whose intent is then
        // used to build the topic page.
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ThemeActivity.startActivity(list, gone);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<ThemeActivity> topic = Robolectric.buildActivity(ThemeActivity.class, intent).setup();
        View screen = topic.get().getWindow().getDecorView();
        TestHost.idleUntil("the empty view", () -> TestHost.findText(screen, "暂无数据") != null);
        // The title comes from the bean passed in, so it still shows when the topic's data is
        // empty.
        assertEquals("旧专题", topic.get().topTitleView.getText().toString());
        topic.pause().stop().destroy();
    }

    @Test
    public void loadMoreAppendsTheNextPageTheLastLoadsNoMoreAndPullToRefreshStartsAgain() {
        controller = HomeFragmentTest.startHome(false);
        // Position 5 is the variety channel.
        HomeChildFragment variety = open(HomeFragmentTest.home(controller.get()), 5);
        HomeChildAdapter adapter = (HomeChildAdapter) variety.recyclerView.getAdapter();
        // Number of items after the first page, used later to spot the appended page and the
        // reloaded one.
        int firstPage = adapter.getData().size();
        // the channel has 42 drawers: a page of 40 leaves the last two for the next page
        assertNotNull(scrollTo(variety, "综艺片单38"));
        variety.recyclerView.scrollToPosition(firstPage - 1);
        TestHost.idleUntil("the bottom", () -> !variety.recyclerView.isLayoutRequested());
        assertNull(TestHost.findText(variety.recyclerView, "综艺片单39"));
        // The no-more footer must not show while further pages remain.
        assertNull(TestHost.findText(variety.refreshLayout, "人家是有底线的"));

        // autoLoadMore returns true when it starts a load; after the last page it returns false,
        // as checked further down.
        assertTrue(variety.refreshLayout.autoLoadMore());
        TestHost.idleUntil("the next page", () -> adapter.getData().size() > firstPage);
        assertNotNull(scrollTo(variety, "综艺片单40"));
        // the next page is short, so it is the last one
        TestHost.idleUntil("the load finished", () -> variety.refreshLayout.getState() == RefreshState.None);
        assertNotNull(TestHost.findText(variety.refreshLayout, "人家是有底线的"));
        assertFalse(variety.refreshLayout.autoLoadMore());

        // Kept by reference: after the refresh, a different object at index 0 shows that the data
        // was reloaded, not just redrawn.
        Object first = adapter.getData().get(0).getT();
        variety.recyclerView.scrollToPosition(0);
        TestHost.idleUntil("the top", () -> !variety.recyclerView.isLayoutRequested());
        assertTrue(variety.refreshLayout.autoRefresh());
        TestHost.idleUntil("the reloaded first page", () -> adapter.getData().size() > 0 && adapter.getData().get(0).getT() != first);
        // A refresh starts again from the first page, so the size falls back to that of the first
        // page.
        assertEquals(firstPage, adapter.getData().size());
    }

    @Test
    public void aFeedItemOfThePlaySdkPlaysInlineOnceScrolledToAndATapOnItOpensThePlayPage() {
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment feed = open(HomeFragmentTest.home(controller.get()), 0);
        RecyclerView list = feed.recyclerView;
        // the feed's last item offers the play SDK's source: once the scroll settles on it, it plays in place
        list.smoothScrollToPosition(4);
        TestHost.idleUntil("the item playing inline", () -> list.getLayoutManager().findViewByPosition(4) != null
                && player(list, 4) != null && player(list, 4).getCurrentPlayState() == VideoView.STATE_PLAYING);
        // The player's private mUrl field is read by reflection; its ending names album a701.
        assertTrue(ReflectionHelpers.<String>getField(player(list, 4), "mUrl").endsWith("/media/v/a701/1/1.m3u8"));

        // A tap on the player's background view opens the full play page.
        tap(player(list, 4).findViewById(R.id.av_bg_view));
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        AlbumModel album = (AlbumModel) play.getSerializableExtra(VideoActivity.TAG);
        assertEquals("a701", album.getAlbumId());
        assertEquals("首页", album.getmRefer());
    }

    /** The player shown in the feed item at that position, or null. */
    private static VideoView player(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // The player, when present, is the first child of the cover container; any other view
        // there counts as no player.
        View first = item == null ? null : ((ViewGroup) item.findViewById(R.id.item_album_cover_view)).getChildAt(0);
        return first instanceof VideoView ? (VideoView) first : null;
    }
}
