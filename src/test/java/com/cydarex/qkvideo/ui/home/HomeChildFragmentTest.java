package com.cydarex.qkvideo.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.ThemeItemBean;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.find.ThemeActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class HomeChildFragmentTest {
    private ActivityController<MainActivity> controller;

    /** The home channel page at that position, once its first rows are bound. */
    public static HomeChildFragment channel(HomeFragment home, int position) {
        HomeChildFragment page = (HomeChildFragment) home.homeContentViewPager.getAdapter()
                .instantiateItem(home.homeContentViewPager, position);
        TestHost.idleUntil("the channel's rows", () -> page.recyclerView != null && page.recyclerView.getChildCount() > 0
                && page.recyclerView.getChildAt(0).getTag() != null);
        return page;
    }

    /** Scrolls the channel until a row shows the text, as a user looks for it. */
    static TextView scrollTo(HomeChildFragment page, String text) {
        RecyclerView list = page.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView found = TestHost.findText(list, text);
            if (found != null) return found;
            list.scrollToPosition(i);
            TestHost.idleUntil("a layout", () -> !list.isLayoutRequested());
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view, or the row or cell around it that takes the tap. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @After
    public void finish() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theStartChannelShowsItsDrawersAndAnAlbumTapOpensThePlayPage() {
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        View page = picks.getView();
        assertNotNull(TestHost.findText(page, "热播好剧"));
        assertNotNull(TestHost.findText(page, "更多"));

        tap(TestHost.findText(page, "青石巷的春天"));
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        AlbumModel album = (AlbumModel) play.getSerializableExtra(VideoActivity.TAG);
        assertEquals("a101", album.getAlbumId());
        assertEquals("首页", album.getmRefer());
    }

    @Test
    public void theFeedsFavouriteToggleIsKeptInCacheStore() {
        CacheStore.getInstance().removeFavoriteItem("a102");
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment feed = channel(HomeFragmentTest.home(controller.get()), 0);
        View first = feed.recyclerView.getChildAt(0);
        assertEquals("长河夜渡", ((TextView) first.findViewById(R.id.item_album_title)).getText().toString());
        TextView favourite = first.findViewById(R.id.item_album_btn_favorite_text);
        assertEquals("收藏", favourite.getText().toString());

        tap(favourite);
        assertEquals("已收藏", favourite.getText().toString());
        assertEquals("长河夜渡", CacheStore.getInstance().findFavorite("a102").getName());
        tap(favourite);
        assertEquals("收藏", favourite.getText().toString());
        assertNull(CacheStore.getInstance().findFavorite("a102"));
    }

    @Test
    public void aMoreLinkToAChannelSwitchesTheHomeChannel() {
        controller = HomeFragmentTest.startHome(false);
        HomeFragment home = HomeFragmentTest.home(controller.get());
        HomeChildFragment picks = channel(home, 1);
        tap(scrollTo(picks, "全部电影"));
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
        int title = list.getChildAdapterPosition(list.findContainingItemView(scrollTo(picks, "短剧推荐")));
        // the drama block: a head card and six more, then the change button
        View head = row(list, title + 1);
        String headTitle = ((TextView) head.findViewById(R.id.tv_title)).getText().toString();
        List<String> shown = new ArrayList<>();
        for (int i = title + 2; i <= title + 7; i++) {
            shown.add(((TextView) row(list, i).findViewById(R.id.item_album_title)).getText().toString());
        }
        shown.add(headTitle);

        tap(row(list, title + 1));
        Intent drama = nextStarted();
        assertEquals(DramaApiDetailActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals(headTitle, DramaApiDetailActivity.Companion.getDrama().title);

        // the next recommended page: seven dramas not shown before
        tap(row(list, title + 8).findViewById(R.id.tv_change));
        TestHost.idleUntil("the next dramas", () -> !shown.contains(
                ((TextView) row(list, title + 1).findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("换一换", ((TextView) row(list, title + 8).findViewById(R.id.tv_change)).getText().toString());
    }

    @Test
    public void backToTopScrollsTheChannelToItsFirstRow() {
        controller = HomeFragmentTest.startHome(false);
        MainActivity main = controller.get();
        HomeChildFragment picks = channel(HomeFragmentTest.home(main), 1);
        picks.recyclerView.scrollBy(0, 4000);
        TestHost.idleUntil("the back-to-top button", () -> "顶部".contentEquals(main.mainBottomView.getMenu().findItem(R.id.nav_main_home).getTitle()));

        main.mainBottomView.setSelectedItemId(R.id.nav_main_home);
        TestHost.idleUntil("the first row", () -> picks.gridLayoutManager.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void theLastPlayedAlbumLeadsTheFirstRecommendedDrawer() {
        CacheStore.getInstance().saveLastPlayRecord(HomeFragmentTest.lastPlayed());
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        RecyclerView list = picks.recyclerView;
        int title = list.getChildAdapterPosition(list.findContainingItemView(scrollTo(picks, "热播好剧")));
        View first = row(list, title + 1);
        assertEquals("北山风雪", ((TextView) first.findViewById(R.id.item_album_title)).getText().toString());
        assertEquals("第3集  已看 40%", ((TextView) first.findViewById(R.id.item_album_subtitle)).getText().toString());
        // the drawer keeps its six albums: the album moved to the front, not added twice
        List<String> names = new ArrayList<>();
        for (int i = title + 1; i <= title + 6; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.item_album_title)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("北山风雪", "青石巷的春天", "长河夜渡", "海港来信", "第七站台", "纸飞机"), names);
    }

    @Test
    public void aTopicTheServerNoLongerHasShowsTheEmptyView() {
        ThemeItemBean gone = new ThemeItemBean();
        gone.setId(99);
        gone.setSpecial_name("旧专题");
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ThemeActivity.startActivity(list, gone);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<ThemeActivity> topic = Robolectric.buildActivity(ThemeActivity.class, intent).setup();
        View screen = topic.get().getWindow().getDecorView();
        TestHost.idleUntil("the empty view", () -> TestHost.findText(screen, "暂无数据") != null);
        assertEquals("旧专题", topic.get().topTitleView.getText().toString());
        topic.pause().stop().destroy();
    }

    @Test
    public void pullToRefreshReloadsTheChannelInPlaceAndAShortPageLoadsNoMore() {
        controller = HomeFragmentTest.startHome(false);
        HomeChildFragment picks = channel(HomeFragmentTest.home(controller.get()), 1);
        HomeChildAdapter adapter = (HomeChildAdapter) picks.recyclerView.getAdapter();
        int rows = adapter.getData().size();
        Object banner = adapter.getData().get(0).getT();
        // the channel's eight drawers are fewer than a page of 40: there is no next page to load
        assertFalse(picks.refreshLayout.autoLoadMore());

        assertTrue(picks.refreshLayout.autoRefresh());
        TestHost.idleUntil("the reloaded first page", () -> adapter.getData().size() > 0 && adapter.getData().get(0).getT() != banner);
        assertEquals(rows, adapter.getData().size());
    }
}
