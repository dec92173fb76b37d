/*
 * Checks the drama tab of the history screen, which is the second tab of HistoryActivity.
 * Dramas.watch seeds a watched drama before the screen is built. One test clears the history
 * through edit mode and a confirm popup: first it cancels, then it confirms, and then it reopens
 * the screen to see that the history was cleared at its source. The other test taps a watched
 * drama and checks the started player intent and the drama handed to DramaApiDetailActivity. Each
 * test opens the screen through openDramaHistory, which sets the two fields that the helpers and
 * close() use.
 */
package com.cydarex.qkvideo.ui.history;

import android.content.Intent;
import android.view.View;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.drama.Dramas;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class ShortVideoFragmentTest {
    /**
     * Null until openDramaHistory runs; it is replaced when a test reopens the screen.
     */
    private ActivityController<HistoryActivity> history;
    /**
     * The window's decor view, so that text searches also reach popups attached to the same
     * window.
     */
    private View root;

    /** Opens the history screen on its drama tab. */
    private void openDramaHistory() {
        history = Robolectric.buildActivity(HistoryActivity.class).setup();
        root = history.get().getWindow().getDecorView();
        TabLayout tabs = history.get().findViewById(R.id.tab_history);
        // Tab index 1 is the drama tab; index 0 is the video tab.
        tabs.getTabAt(1).select();
    }

    /** The button of the shown confirm popup (the top bar has its own "取消" while editing). */
    private View confirmButton(String text) {
        // Starts at the popup's message and climbs through its ancestors until one of them
        // contains the button text. This finds the popup's own button, not the top bar's "取消".
        View popup = TestHost.findText(root, "是否确认清除");
        while (TestHost.findText(popup, text) == null) popup = (View) popup.getParent();
        return TestHost.findText(popup, text);
    }

    @After
    public void close() {
        // A test that fails before openDramaHistory leaves history null, so the teardown skips it.
        if (history != null) history.pause().stop().destroy();
    }

    @Test
    public void theDramaTabListsWatchedDramasAndClearsThemOnlyAfterTheConfirm() {
        // The second argument is the episode the row is expected to show: 3 gives "第3集".
        Dramas.watch(7005, 3);
        openDramaHistory();
        TestHost.idleUntil("the watched drama", () -> TestHost.findText(root, "青瓦巷") != null);
        assertNotNull(TestHost.findText(Dramas.row(TestHost.findText(root, "青瓦巷")), "第3集"));

        history.get().findViewById(R.id.top_btn_edit).performClick();
        TestHost.idleUntil("the clear bar", () -> TestHost.findText(root, "清空历史") != null);
        TestHost.findText(root, "清空历史").performClick();
        TestHost.idleUntil("the confirm", () -> TestHost.findText(root, "是否确认清除") != null);
        // Cancel must close the popup and keep the drama listed.
        confirmButton("取消").performClick();
        TestHost.idleUntil("the confirm closed", () -> TestHost.findText(root, "是否确认清除") == null);
        assertNotNull(TestHost.findText(root, "青瓦巷"));

        TestHost.findText(root, "清空历史").performClick();
        TestHost.idleUntil("the confirm", () -> TestHost.findText(root, "是否确认清除") != null);
        confirmButton("确定").performClick();
        TestHost.idleUntil("an empty list", () -> TestHost.findText(root, "青瓦巷") == null);
        // With nothing listed, the clear bar is no longer shown either.
        assertNull(TestHost.findText(root, "清空历史"));

        // the SDK's history is gone too: a new visit lists nothing
        history.pause().stop().destroy();
        openDramaHistory();
        TestHost.idleUntil("the history tab", () -> history.get().findViewById(R.id.user_history_recycler_view) != null);
        // Waiting for the recycler view alone could assert before the list is filled, so the main
        // looper is also run until it has no more pending work.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(TestHost.findText(root, "青瓦巷"));
    }

    @Test
    public void aTapOnAWatchedDramaOpensThePlayerFromMine() {
        Dramas.watch(7009, 2);
        openDramaHistory();
        TestHost.idleUntil("the watched drama", () -> TestHost.findText(root, "归途") != null);
        Dramas.row(TestHost.findText(root, "归途")).performClick();
        Intent next = shadowOf(history.get()).getNextStartedActivity();
        assertEquals(DramaApiDetailActivity.class.getName(), next.getComponent().getClassName());
        // The ref extra marks the Me area as the place the player was opened from.
        assertEquals("我的", next.getStringExtra("ref"));
        assertEquals(7009L, DramaApiDetailActivity.Companion.getDrama().id);
        // The index matches the second argument given to Dramas.watch.
        assertEquals(2, DramaApiDetailActivity.Companion.getDrama().index);
    }
}
