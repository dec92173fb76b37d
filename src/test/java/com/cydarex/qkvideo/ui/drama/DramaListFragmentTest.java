/*
 * Tests the drama channel on MainActivity's home tab. openDramaChannel saves a config, starts the
 * main screen and selects the channel's tab. The other helpers then find the resumed
 * DramaListFragment, scroll it to the first row of a view type, or count rows of a type. The tests
 * cover the row for a drama being watched, the change-batch button, pull to refresh, load more,
 * the back-to-top home button, and an SDK that recommends nothing. The main screen is torn down
 * after each test.
 */
package com.cydarex.qkvideo.ui.drama;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DramaItemType;
import com.cydarex.qkvideo.ui.home.HomeFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class DramaListFragmentTest {
    /**
     * Set only by openDramaChannel, so it is null when a test fails before opening, which close()
     * checks for.
     */
    private ActivityController<MainActivity> main;
    private View root;

    /** Starts the main screen (not the first start, which clears the drama history) and opens the home tab's drama channel. */
    private void openDramaChannel() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        config.setLaunchTime(1);
        // The config is saved before setup so that the main screen reads it when it starts.
        CacheStore.getInstance().saveAppConfig(config);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        root = main.get().getWindow().getDecorView();
        TestHost.idleUntil("the tabs", () -> main.get().mainVp.getAdapter() != null);
        // Page 0 of the main pager is the home tab.
        HomeFragment home = (HomeFragment) ((MainActivity.MainPagerAdapter) main.get().mainVp.getAdapter()).getItem(0);
        // More than one tab means the home channels have arrived.
        TestHost.idleUntil("the home channels", () -> home.homeTopTabLayout != null && home.homeTopTabLayout.getTabCount() > 1);
        // The channel is picked by its tab text, not by its position.
        for (int i = 0; i < home.homeTopTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = home.homeTopTabLayout.getTabAt(i);
            if ("短剧".contentEquals(tab.getText())) tab.select();
        }
        // Either section header showing means the channel has drawn its rows.
        TestHost.idleUntil("the drama channel", () -> TestHost.findText(root, "热门短剧") != null || TestHost.findText(root, "你正在追") != null);
    }

    /**
     * Looked up again on each use, and only a resumed DramaListFragment counts; there is none
     * until the channel has opened.
     */
    private DramaListFragment channel() {
        HomeFragment home = (HomeFragment) ((MainActivity.MainPagerAdapter) main.get().mainVp.getAdapter()).getItem(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof DramaListFragment && f.isResumed()) return (DramaListFragment) f;
        }
        throw new AssertionError("no drama channel showing");
    }

    /** Scrolls the channel to its first row of the kind, as the user does, and answers the row. */
    private View scrollTo(int itemType) {
        RecyclerView list = channel().recyclerView;
        int at = 0;
        while (list.getAdapter().getItemViewType(at) != itemType) at++;
        // A copy, because the lambda below needs a variable that is not reassigned.
        int position = at;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // findViewByPosition answers null until the row has been laid out.
        TestHost.idleUntil("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String hotHead() {
        // The head row's title tells one hot batch from another.
        return ((TextView) scrollTo(DramaItemType.ITEM_DRAMA_HEAD).findViewById(R.id.tv_title)).getText().toString();
    }

    /** How many rows of the kind the channel lists. */
    private int rows(int itemType) {
        RecyclerView.Adapter<?> adapter = channel().recyclerView.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == itemType) n++;
        return n;
    }

    @After
    public void close() {
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void aWatchedDramaShowsUnderWatchingAndATapGoesOnFromItsEpisode() {
        // Watching before the channel opens puts the drama in the history that the channel reads.
        Dramas.watch(7003, 2);
        openDramaChannel();
        // The row shows the episode reached, 2, and the drama's episode count, 18.
        TestHost.idleUntil("the watching row", () -> TestHost.findText(root, "观看至第2集\n18集全") != null);
        assertNotNull(TestHost.findText(root, "你正在追"));

        Dramas.row(TestHost.findText(root, "观看至第2集\n18集全")).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DramaApiDetailActivity.class.getName(), next.getComponent().getClassName());
        // The player reads the drama from the Companion, so the id and the episode it holds show
        // where the tap leads.
        assertEquals(7003L, DramaApiDetailActivity.Companion.getDrama().id);
        assertEquals(2, DramaApiDetailActivity.Companion.getDrama().index);
    }

    @Test
    public void changeBatchCyclesThroughThreeHotBatches() {
        // The drama itself is not used; the call starts the SDK for this test's Application.
        Dramas.drama(7001);
        openDramaChannel();
        String first = hotHead();
        List<String> heads = new ArrayList<>();
        // Three taps, each waiting until the head differs from the one before it.
        for (int i = 0; i < 3; i++) {
            scrollTo(DramaItemType.ITEM_DRAMA_CHANGE).performClick();
            String before = i == 0 ? first : heads.get(i - 1);
            TestHost.idleUntil("a new batch", () -> !before.equals(hotHead()));
            heads.add(hotHead());
        }
        // Two different heads and a third equal to the first show that the batches cycle every
        // three taps.
        assertNotEquals(heads.get(0), heads.get(1));
        assertEquals(first, heads.get(2));
        // One head row and one hot row after three taps show that each batch replaces the last and
        // is not appended to it.
        assertEquals(1, rows(DramaItemType.ITEM_DRAMA_HEAD));
        assertEquals(1, rows(DramaItemType.HOT));
    }

    @Test
    public void pullToRefreshRebuildsTheSectionsOnceWithWhatWasWatchedMeanwhile() {
        Dramas.drama(7007);
        openDramaChannel();
        assertEquals(0, rows(DramaItemType.HISTORY));

        // the user plays a drama from the feed and comes back
        View feedRow = scrollTo(DramaItemType.ITEM_W);
        String title = ((TextView) feedRow.findViewById(R.id.tv_title)).getText().toString();
        feedRow.performClick();
        Intent player = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(title, DramaApiDetailActivity.Companion.getDrama().title);
        // The main screen is paused while the player runs and resumed afterwards, as when the user
        // leaves and comes back.
        main.pause();
        // The player is built from the captured intent, the way the channel opened it.
        ActivityController<DramaApiDetailActivity> c = Robolectric.buildActivity(DramaApiDetailActivity.class, player).setup();
        Dramas.showing(c.get(), title + "\n第1集");
        c.pause().stop().destroy();
        main.resume();

        channel().refreshLayout.autoRefresh();
        TestHost.idleUntil("the watching row", () -> rows(DramaItemType.HISTORY) == 1);
        TestHost.idleUntil("the feed", () -> rows(DramaItemType.ITEM_W) > 0);
        // Three titles, one head and 12 feed rows show the sections were built once, with no
        // copies, now that the history row is there.
        assertEquals(3, rows(DramaItemType.TITLE));
        assertEquals(1, rows(DramaItemType.ITEM_DRAMA_HEAD));
        assertEquals(12, rows(DramaItemType.ITEM_W));
        assertNotNull(TestHost.findText(scrollTo(DramaItemType.HISTORY), title));
    }

    @Test
    public void loadMoreAddsAPageAndTheHomeButtonTakesTheListBackToTheTop() {
        Dramas.drama(7001);
        openDramaChannel();
        int feed = rows(DramaItemType.ITEM_W);
        channel().refreshLayout.autoLoadMore();
        // One more page adds 18 feed rows.
        TestHost.idleUntil("another page", () -> rows(DramaItemType.ITEM_W) == feed + 18);

        RecyclerView list = channel().recyclerView;
        // Scrolling far down turns the home button's title into the back-to-top text.
        list.scrollBy(0, 20000);
        MenuItem home = main.get().mainBottomView.getMenu().findItem(R.id.nav_main_home);
        TestHost.idleUntil("the back-to-top button", () -> "顶部".contentEquals(home.getTitle()));
        main.get().mainBottomView.setSelectedItemId(R.id.nav_main_home);
        // Selecting home again scrolls the list back to offset 0, and the title returns to the
        // home text.
        TestHost.idleUntil("the top of the list", () -> list.computeVerticalScrollOffset() == 0);
        assertEquals("首页", home.getTitle().toString());
    }

    @Test
    public void anEmptyAnswerFromTheSdkLeavesTheShownBatchAndARefreshWithoutHotDramas() throws Exception {
        Dramas.drama(7001);
        openDramaChannel();
        String head = hotHead();
        View change = scrollTo(DramaItemType.ITEM_DRAMA_CHANGE);
        // the SDK has nothing to recommend any more
        Field catalog = Class.forName("com.bytedance.sdk.djx.DramaStore").getDeclaredField("catalog");
        catalog.setAccessible(true);
        Object dramas = catalog.get(null);
        catalog.set(null, Collections.emptyList());
        try {
            change.performClick();
            // Idling the main looper lets any answer to the tap arrive before the check that the
            // batch stayed.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(head, hotHead());

            channel().refreshLayout.autoRefresh();
            TestHost.idleUntil("the refresh", () -> TestHost.findText(channel().recyclerView, head) == null);
            // Two more seconds of idle time let the refresh finish before checking that the list
            // stays empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(TestHost.findText(channel().recyclerView, "热门短剧"));
            assertEquals(0, channel().recyclerView.getChildCount());
        } finally {
            catalog.set(null, dramas);
        }
    }
}
