/*
 * Robolectric tests for the rank screen reached through the Find tab inside MainActivity. Each
 * test drives the real activity with clicks and EventBus posts, waits through TestHost.idleUntil
 * for asynchronously loaded pages, and then reads titles from the adapter of the visible rank
 * page. Two routes lead there: tapping the bottom rank button and then the "排行榜" label, or a
 * home-page link that posts a UrlHolder naming a rank. Setup and teardown both clear the sticky
 * NameHolder event, so a value left by one test cannot reach the next activity.
 */
package com.cydarex.qkvideo.ui.rank;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.ui.find.FindFragment;
import com.cydarex.qkvideo.ui.home.HomeChildFragment;
import com.cydarex.qkvideo.ui.home.HomeChildFragmentTest;
import com.cydarex.qkvideo.ui.home.HomeFragment;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.greenrobot.eventbus.EventBus;

import app.model.NameHolder;
import app.model.UrlHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class RankFragmentTest {
    /**
     * The activity controller is built fresh for each test in start() and torn down in finish().
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        // EventBus hands a sticky event to every new subscriber when it registers, so clearing it
        // before the activity starts keeps it from steering the new screen.
        EventBus.getDefault().removeStickyEvent(NameHolder.class);
        main = TestHost.startMain();
    }

    @After
    public void finish() {
        // Walks the activity through pause, stop and destroy in lifecycle order before the sticky
        // event is cleared again.
        main.pause().stop().destroy();
        EventBus.getDefault().removeStickyEvent(NameHolder.class);
    }

    /**
     * Returns the first child fragment of the given type. Otherwise it throws an AssertionError,
     * so a missing page fails the test with a message that names it.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    private FindFragment findTab() {
        // Only the activity's top-level fragments are searched; the rank page itself is a child of
        // this Find fragment.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) return (FindFragment) f;
        }
        throw new AssertionError("no Find tab");
    }

    /** The list of the rank tab the user sees, once it has loaded. */
    private static RecyclerView shownRankList(RankFragment rank) {
        // The pager has no adapter, or no pages, until the tabs are loaded, so this waits before
        // the current item is looked up.
        TestHost.idleUntil("the rank tabs", () -> rank.rankViewPager.getAdapter() != null && rank.rankViewPager.getAdapter().getCount() > 0);
        RankChildFragment page = (RankChildFragment) ((RankFragmentPagerAdapter) rank.rankViewPager.getAdapter())
                .getItem(rank.rankViewPager.getCurrentItem());
        // The page's RecyclerView is also filled asynchronously; having child views means at least
        // one row has been laid out.
        TestHost.idleUntil("the rank list", () -> page.recyclerView != null && page.recyclerView.getChildCount() > 0);
        return page.recyclerView;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than the views, so rows scrolled off screen are still
        // counted and the list keeps the adapter's order.
        for (Object a : ((BaseQuickAdapter<AlbumModel, ?>) list.getAdapter()).getData()) names.add(((AlbumModel) a).getName());
        return names;
    }

    @Test
    public void rankTabListsTheHotRankInOrderWithTopIconsAndOpensTheAlbum() {
        // The bottom rank button opens the Find tab, and the rank page is then selected by
        // clicking the parent of the "排行榜" label.
        main.get().findViewById(R.id.nav_main_rank).performClick();
        FindFragment find = findTab();
        ((View) TestHost.findText(find.getView(), "排行榜").getParent()).performClick();
        RankFragment rank = child(find, RankFragment.class);
        TestHost.idleUntil("the rank labels", () -> TestHost.findText(rank.getView(), "热播榜") != null);
        assertNotNull(TestHost.findText(rank.getView(), "新片榜"));

        RecyclerView list = shownRankList(rank);
        // the catalog's albums by hot, the first ten
        assertEquals(Arrays.asList("长河夜渡", "青石巷的春天", "星际拾荒者", "小狐狸的森林", "深海之下", "第七站台", "纸飞机",
                "海港来信", "周末厨房", "灯塔守望人"), titles(list));
        // Child 0 is the top row, which should be the first entry of the list above.
        View first = list.getChildAt(0);
        assertEquals("长河夜渡", ((TextView) first.findViewById(R.id.rank_item_title)).getText().toString());
        assertEquals("8.9", ((TextView) first.findViewById(R.id.rank_item_score)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rank_item_icon_hot).getVisibility());
        assertNotNull(first.findViewById(R.id.rank_item_icon_hot).getBackground());

        // Opening an album is checked through the intent Robolectric records, which carries the
        // AlbumModel as a serializable extra under VideoActivity.TAG.
        first.performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a102", ((AlbumModel) next.getSerializableExtra(VideoActivity.TAG)).getAlbumId());
    }

    @Test
    public void homeRankLinkOpensTheRankTabItNames() {
        // the home channel "精选" has a rank drawer whose link "看榜单" names r3, the film rank
        HomeChildFragment picks = HomeChildFragmentTest.channel((HomeFragment) ((MainActivity.MainPagerAdapter) main.get().mainVp
                .getAdapter()).getItem(0), 1);
        RecyclerView rows = picks.recyclerView;
        TextView link = null;
        // A RecyclerView only holds views for visible positions, so it scrolls one position at a
        // time until the "看榜单" link has been bound, and stops at the first one found.
        for (int i = 0; link == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            // Scrolling only requests a layout, so this waits for it to finish before the views
            // are searched.
            TestHost.idleUntil("a layout", () -> !rows.isLayoutRequested());
            link = TestHost.findText(rows, "看榜单");
        }
        assertNotNull("the rank drawer's link", link);
        link.performClick();

        FindFragment find = findTab();
        // The link switches the main tab, so this waits until the Find tab is both visible and
        // marked visible to the user.
        TestHost.idleUntil("the Find tab", () -> find.isVisible() && find.getUserVisibleHint());
        // Position 1 of the Find pager is the rank page.
        assertEquals(1, find.rankViewPager.getCurrentItem());
        RankFragment rank = child(find, RankFragment.class);
        RecyclerView list = shownRankList(rank);
        // the film rank's tab is selected and shows the films by score
        assertEquals("电影榜", rank.rankTabBoxLayout.getTabAt(rank.rankTabBoxLayout.getSelectedTabPosition()).getText().toString());
        assertEquals(Arrays.asList("灯塔守望人", "星际拾荒者", "纸飞机", "雨季来临之前", "雪原追踪"), titles(list));
        assertTrue(list.isShown());
    }

    @Test
    public void homeRankLinkSwitchesARankPageAlreadyLoaded() {
        main.get().findViewById(R.id.nav_main_rank).performClick();
        FindFragment find = findTab();
        ((View) TestHost.findText(find.getView(), "排行榜").getParent()).performClick();
        RankFragment rank = child(find, RankFragment.class);
        shownRankList(rank);
        // Going back to the home tab leaves the rank page loaded but hidden, so the event below
        // has to switch to an already loaded page.
        main.get().findViewById(R.id.nav_main_home).performClick();

        // what the home page's rank link posts (HomeChildAdapter, a "more" link of type 3), here naming r4
        EventBus.getDefault().post(new UrlHolder("r4"));

        // Only a visibility hint is awaited here, because the rank page is already loaded and only
        // its selected tab has to change.
        TestHost.idleUntil("the Find tab", () -> find.getUserVisibleHint());
        assertEquals("新片榜", rank.rankTabBoxLayout.getTabAt(rank.rankTabBoxLayout.getSelectedTabPosition()).getText().toString());
        // the newest first, as the replacement ranks them
        assertEquals(Arrays.asList("周末厨房", "纸飞机", "第七站台", "青石巷的春天", "长河夜渡", "星际拾荒者", "城市跑酷", "海港来信",
                "小狐狸的森林", "机甲少年团"), titles(shownRankList(rank)));
    }
}
