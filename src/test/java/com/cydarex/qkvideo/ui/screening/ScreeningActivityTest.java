/*
 * Robolectric tests for ScreeningActivity, the filter screen with one tab per content type. Each
 * test starts the activity with a plain intent, then finds the current tab's ScreeningFragment
 * through the pager's fragment tag. It taps filter chips inside that page's RecyclerView and polls
 * the adapter's album rows until they match an expected ordered list. Opening an album is checked
 * through the intent the activity starts.
 */
package com.cydarex.qkvideo.ui.screening;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.ScreeningItemType;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class ScreeningActivityTest {
    private ActivityController<ScreeningActivity> screen;

    @Before
    public void start() {
        // A config with the user agreement confirmed is stored before the activity is built, so
        // setup runs with that state already in the cache.
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        // as the home page's filter button starts it
        screen = Robolectric.buildActivity(ScreeningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreeningActivity.class)).setup();
        // The last tab's label appearing shows that the tab list from the filter menu has been
        // applied.
        TestHost.idleUntil("the filter tabs", () -> TestHost.findText(screen.get().tabLayout, "纪录片") != null);
    }

    @After
    public void finish() {
        screen.pause().stop().destroy();
    }

    /** The filter page of the selected tab (the pager's own tag for it). */
    private ScreeningFragment shownPage() {
        ScreeningActivity a = screen.get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". For pager
        // id 7 and item 0 the tag is "android:switcher:7:0". The result is null if that page has
        // not been added.
        return (ScreeningFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + a.viewPager.getId() + ":" + a.viewPager.getCurrentItem());
    }

    /** The album names the page lists, in order. */
    private static List<String> albums(ScreeningFragment page) {
        List<String> names = new ArrayList<>();
        for (Object item : ((ScreeningAdapter) page.recyclerView.getAdapter()).getData()) {
            ScreeningItemType<?> row = (ScreeningItemType<?>) item;
            // Filter-chip rows share the adapter with the albums; only rows of item type 5 hold an
            // AlbumModel, so only those rows are counted.
            if (row.getItemType() == 5) names.add(((AlbumModel) row.getT()).getName());
        }
        return names;
    }

    private static void waitForList(ScreeningFragment page, List<String> names) {
        try {
            // Polls until the list matches; a timeout is caught and turned into an assertEquals
            // that reports both lists. It is not rethrown, so a list that matches just after the
            // timeout lets the test go on.
            TestHost.idleUntil("the list " + names, () -> albums(page).equals(names));
        } catch (AssertionError e) {
            assertEquals(names, albums(page));
        }
    }

    /** A chip of the filter rows in the list, as the user taps it. */
    private static void tapChip(ScreeningFragment page, String text) {
        // Only bound views are searched, so a chip must be on screen to be found.
        TextView chip = TestHost.findText(page.recyclerView, text);
        assertNotNull("chip " + text, chip);
        chip.performClick();
    }

    @Test
    public void tabsComeFromTheFilterMenuAndACategoryChipNarrowsTheList() {
        for (String tab : Arrays.asList("电视剧", "电影", "动漫", "综艺", "儿童", "纪录片")) {
            assertNotNull(tab, TestHost.findText(screen.get().tabLayout, tab));
        }
        ScreeningFragment page = shownPage();
        // the first tab, TV series, newest first
        waitForList(page, Arrays.asList("海港来信", "第七站台", "青石巷的春天", "长河夜渡", "北山风雪"));

        tapChip(page, "悬疑");
        waitForList(page, Arrays.asList("第七站台", "长河夜渡"));
        // tvSelected shows the chosen filters as text.
        assertEquals("悬疑", page.tvSelected.getText().toString());
        TestHost.idleUntil("the album's card", () -> TestHost.findText(page.recyclerView, "长河夜渡") != null);
        TextView album = TestHost.findText(page.recyclerView, "长河夜渡");
        assertNotNull("the album's card", album);

        ((View) album.getParent()).performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a102", ((AlbumModel) next.getSerializableExtra(VideoActivity.TAG)).getAlbumId());
    }

    @Test
    public void anotherTabFiltersItsOwnTypeAndTheSortChipOrdersByScore() {
        ((View) TestHost.findText(screen.get().tabLayout, "电影").getParent()).performClick();
        // Clicking the parent of the "电影" label selects pager position 1, so shownPage() then
        // builds the tag for item 1.
        assertEquals(1, screen.get().viewPager.getCurrentItem());
        ScreeningFragment page = shownPage();
        waitForList(page, Arrays.asList("纸飞机", "星际拾荒者", "雨季来临之前", "灯塔守望人", "雪原追踪"));
        // this tab's own categories
        assertNotNull(TestHost.findText(page.recyclerView, "科幻"));

        tapChip(page, "好评");
        // The "好评" chip only reorders the same five albums, while the later region chip removes
        // some of them.
        waitForList(page, Arrays.asList("灯塔守望人", "星际拾荒者", "纸飞机", "雨季来临之前", "雪原追踪"));
        tapChip(page, "欧洲");
        waitForList(page, Arrays.asList("灯塔守望人"));
        // Several selected chips are joined with " · ", in the order they were tapped.
        assertEquals("好评 · 欧洲", page.tvSelected.getText().toString());
    }
}
