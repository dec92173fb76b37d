/*
 * Robolectric tests for SearchActivity, run against TestHost's backend and the short-drama SDK.
 * Setup stores an accepted user agreement and an empty search history, then waits for the SDK to
 * start. Each test opens the page with open(), types or taps, and then polls the result tabs
 * through rows(), which turns the adapter's albums, dramas and drama heads into strings. The
 * backend's request log, read by requests(), shows whether a search or feedback call was sent.
 * Toast text comes from latestToast(). History chips are checked both on screen and in CacheStore.
 */
package com.cydarex.qkvideo.ui.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.SearchDramaModel;
import com.cydarex.qkvideo.bean.SearchHistoryModel;
import com.cydarex.qkvideo.bean.SearchItemType;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class SearchActivityTest {
    /**
     * Stays null in a test that never calls open(), which is why finish() checks for it.
     */
    private ActivityController<SearchActivity> search;

    @Before
    public void start() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        // An empty SearchHistoryModel means each test starts without chips.
        CacheStore.getInstance().saveSearchHistory(new SearchHistoryModel());
        // the app starts the short-drama SDK when it starts
        TestHost.idleUntil("the short-drama SDK", DJXSdk::isStartSuccess);
    }

    @After
    public void finish() {
        // lets ButterKnife's click debouncing re-enable clicks (a posted runnable) before the next test
        shadowOf(Looper.getMainLooper()).idle();
        if (search != null) search.pause().stop().destroy();
    }

    /** Opens the search page as the home page's search box does, with the hot word it shows (or none). */
    private SearchActivity open(String hotWord) {
        // The "ref" extra marks the home page as the caller, just as the home search box does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("ref", "首页");
        // Without "search_hot" the page has no hot word to fall back on; one test passes a word to
        // check the empty-query fallback.
        if (hotWord != null) intent.putExtra("search_hot", hotWord);
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        return search.get();
    }

    private static void searchFor(SearchActivity page, String keyword) {
        page.searchEditText.setText(keyword);
        tap(page.findViewById(R.id.search_top_btn_search));
    }

    /** A tap, and the moment after it (ButterKnife's buttons take one tap at a time). */
    private static void tap(View v) {
        v.performClick();
        // Idling the main looper runs the runnables that were posted during the click before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchResultFragment resultTab(SearchActivity page, int tab) {
        return (SearchResultFragment) ((SearchActivity.FragmentsAdapter) page.searchContentResultViewpager.getAdapter()).getItem(tab);
    }

    /** The rows a result tab lists: album and drama titles, a drama head as "短剧:" and its titles. */
    private static List<String> rows(SearchResultFragment tab) {
        List<String> rows = new ArrayList<>();
        // An empty list is returned until the tab's view and adapter exist, so waitForRows can
        // start polling before the tab is created.
        if (tab.searchResultRecyclerView == null || tab.searchResultRecyclerView.getAdapter() == null) return rows;
        for (Object item : ((SearchResultAdapter) tab.searchResultRecyclerView.getAdapter()).getData()) {
            Object t = ((SearchItemType<?>) item).getT();
            if (t instanceof AlbumModel) rows.add(((AlbumModel) t).getName());
            if (t instanceof DJXDrama) rows.add(((DJXDrama) t).title);
            if (t instanceof SearchDramaModel) {
                // A drama head becomes one string: "短剧:" followed by each title and a space, then
                // trimmed. Two dramas "雨夜来客" and "第七通电话" give "短剧:雨夜来客 第七通电话".
                StringBuilder head = new StringBuilder("短剧:");
                for (Object d : ((SearchDramaModel) t).getList()) head.append(((DJXDrama) d).title).append(' ');
                rows.add(head.toString().trim());
            }
        }
        return rows;
    }

    private static void waitForRows(SearchResultFragment tab, List<String> expected) {
        try {
            // The refresh layout must also be shown, which separates a filled list from the
            // no-result view that hides it.
            TestHost.idleUntil("the rows " + expected, () -> rows(tab).equals(expected) && tab.refreshLayout.isShown());
        } catch (AssertionError e) {
            // On timeout the rows are compared so that a mismatch reports both lists. If they
            // already match, the original error is rethrown, because the refresh layout was the
            // part that failed.
            assertEquals(expected, rows(tab));
            throw e;
        }
    }

    private static String latestToast() {
        // ShadowToast keeps the latest toast shown; this waits until there is one.
        TestHost.idleUntil("a message", () -> ShadowToast.getLatestToast() != null);
        StringBuilder texts = new StringBuilder();
        // The toast uses its own view, so its text is gathered from every TextView in it, depth
        // first.
        collect(ShadowToast.getLatestToast().getView(), texts);
        return texts.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The requests the backend received on the path, oldest first, as "METHOD query". */
    private static List<String> requests(String path) throws Exception {
        List<String> found = new ArrayList<>();
        // Reads the backend's whole request log in one go: the "\A" delimiter makes next() return
        // the entire stream.
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                // optString gives "" when a request has no query, so an entry can be "POST "
                // followed by nothing.
                if (r.getString("path").equals(path)) found.add(r.getString("method") + " " + r.optString("query"));
            }
        }
        return found;
    }

    private static List<String> chips(SearchHistoryView history) {
        List<String> chips = new ArrayList<>();
        // Each child of the history view is taken to be a TextView chip, in display order.
        for (int i = 0; i < history.getChildCount(); i++) chips.add(((TextView) history.getChildAt(i)).getText().toString());
        return chips;
    }

    @Test
    public void hotWordsShowAndTypingShowsSuggestionsThatSearchWhenTapped() {
        SearchActivity page = open(null);
        TestHost.idleUntil("the hot words", () -> TestHost.findText(page.searchRecommendRecycleView, "长河夜渡") != null);
        // The "热" marker shows that the hot-word list also draws its tag.
        assertNotNull(TestHost.findText(page.searchRecommendRecycleView, "热"));

        page.searchEditText.setText("星际");
        // Suggestions appear while typing, without the search button being pressed.
        TestHost.idleUntil("the suggestions", () -> page.searchConnectView.isShown() && page.searchConnectView.getChildCount() > 0);
        View suggestion = page.searchConnectView.getChildAt(0);
        assertEquals("星际拾荒者", ((TextView) suggestion.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("电影", ((TextView) suggestion.findViewById(R.id.tv_tag)).getText().toString());

        // Tapping a suggestion fills the box, runs the search and records the word in history, on
        // screen and in the cache alike.
        suggestion.performClick();
        SearchResultFragment all = resultTab(page, 0);
        waitForRows(all, Collections.singletonList("星际拾荒者"));
        assertEquals("星际拾荒者", page.searchEditText.getText().toString());
        assertEquals(Collections.singletonList("星际拾荒者"), chips(page.searchHistoryView));
        assertEquals(Collections.singletonList("星际拾荒者"), CacheStore.getInstance().getSearchHistory("").getHistoryList());
    }

    @Test
    public void aSearchWithHitsListsDramasAndAlbumsAndTheTheatreTabListsTheDramas() {
        SearchActivity page = open(null);
        searchFor(page, "悬疑");
        SearchResultFragment all = resultTab(page, 0);
        // The drama head comes before the album rows in the "all" tab.
        waitForRows(all, Arrays.asList("短剧:雨夜来客 第七通电话", "长河夜渡", "第七站台"));
        TestHost.idleUntil("the rows drawn", () -> TestHost.findText(all.searchResultRecyclerView, "长河夜渡") != null);
        // a drama head of two: the third place stays empty
        assertEquals(View.INVISIBLE, all.searchResultRecyclerView.findViewById(R.id.ll_drama_3).getVisibility());
        // Three parent steps lead from the title text to the row view that holds the score, the
        // director and the click handler.
        View album = (View) TestHost.findText(all.searchResultRecyclerView, "长河夜渡").getParent().getParent().getParent();
        assertEquals("8.9", ((TextView) album.findViewById(R.id.rank_item_score)).getText().toString());
        assertEquals("梁川", ((TextView) album.findViewById(R.id.rank_item_director)).getText().toString());
        album.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a102", ((AlbumModel) next.getSerializableExtra(VideoActivity.TAG)).getAlbumId());

        ((View) TestHost.findText(page.searchContentResultTab, "剧场").getParent()).performClick();
        waitForRows(resultTab(page, 2), Arrays.asList("雨夜来客", "第七通电话"));
    }

    @Test
    public void aDramaOnlyHitShowsItsDramaHeadNotTheNoResultView() {
        SearchActivity page = open(null);
        // after a search whose drama head held two, in the same header row
        searchFor(page, "悬疑");
        SearchResultFragment all = resultTab(page, 0);
        // Waiting for the first head to be drawn means the second search rebinds a header row that
        // already exists.
        TestHost.idleUntil("the first head drawn", () -> TestHost.findText(all.searchResultRecyclerView, "第七通电话") != null);
        searchFor(page, "山城");
        waitForRows(all, Collections.singletonList("短剧:山城旧事"));
        assertFalse(all.llSearchNoData.isShown());
        TestHost.idleUntil("the head drawn", () -> TestHost.findText(all.searchResultRecyclerView, "山城旧事") != null);
        // The old head's titles are gone, so rebinding replaced all of the drama slots.
        assertNull(TestHost.findText(all.searchResultRecyclerView, "第七通电话"));
    }

    @Test
    public void aSearchWithoutHitsOffersTheRequestWhichReachesTheBackend() throws Exception {
        SearchActivity page = open(null);
        searchFor(page, "不存在的片名");
        SearchResultFragment all = resultTab(page, 0);
        // The no-result view is created with the tab's view, so it may still be null at first.
        TestHost.idleUntil("the no-result view", () -> all.llSearchNoData != null && all.llSearchNoData.isShown());
        assertFalse(all.refreshLayout.isShown());

        all.tvRequestVideo.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("不存在的片名");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("已成功提交求片信息，最快将在1个工作日内上线", latestToast());
        List<String> sent = requests("/app/v1/search/feedback");
        // Only the newest request on the feedback path is checked, since earlier tests may have
        // sent some before it.
        assertTrue(sent.toString(), sent.get(sent.size() - 1).startsWith("POST"));
    }

    @Test
    public void anEmptyQueryStaysOnThePageWithItsMessage() throws Exception {
        SearchActivity page = open(null);
        // The count is taken before the empty search and compared after it, which shows that no
        // search request was sent.
        int searches = requests("/app/v1/search").size();
        searchFor(page, "");
        assertEquals("搜索内容不能为空", latestToast());
        assertFalse(page.isFinishing());
        assertEquals(searches, requests("/app/v1/search").size());
        assertTrue(chips(page.searchHistoryView).isEmpty());
    }

    @Test
    public void anEmptyQuerySearchesTheHotWordTheHomePageShowed() {
        SearchActivity page = open("深海之下");
        // The hot word appears as the box's hint, and an empty search runs it and copies it into
        // the box.
        assertEquals("深海之下", page.searchEditText.getHint().toString());
        searchFor(page, "");
        waitForRows(resultTab(page, 0), Collections.singletonList("深海之下"));
        assertEquals("深海之下", page.searchEditText.getText().toString());
    }

    @Test
    public void historyChipsAreDeletedByALongPressAndClearedTogether() {
        SearchHistoryModel saved = new SearchHistoryModel();
        saved.setHistoryList(new ArrayList<>(Arrays.asList("悬疑", "星际", "周末厨房")));
        CacheStore.getInstance().saveSearchHistory(saved);
        SearchActivity page = open(null);
        assertTrue(page.rlHistory.isShown());
        assertEquals(Arrays.asList("悬疑", "星际", "周末厨房"), chips(page.searchHistoryView));

        // A long press deletes one chip and saves the shorter list at once.
        TestHost.findText(page.searchHistoryView, "星际").performLongClick();
        assertEquals(Arrays.asList("悬疑", "周末厨房"), chips(page.searchHistoryView));
        assertEquals(Arrays.asList("悬疑", "周末厨房"), CacheStore.getInstance().getSearchHistory("").getHistoryList());

        TestHost.findText(page.searchHistoryView, "周末厨房").performClick();
        waitForRows(resultTab(page, 0), Collections.singletonList("周末厨房"));
        // After going back, the word just searched is the first chip, with the older chips after
        // it.
        tap(page.findViewById(R.id.search_top_btn_back_box));
        assertEquals(Arrays.asList("周末厨房", "悬疑"), chips(page.searchHistoryView));

        tap(page.findViewById(R.id.search_content_btn_clear));
        TestHost.idleUntil("the chips to go", () -> page.searchHistoryView.getChildCount() == 0);
        assertFalse(page.rlHistory.isShown());
        // Clearing leaves the cached history list null, not just empty.
        assertNull(CacheStore.getInstance().getSearchHistory("").getHistoryList());
    }
}
