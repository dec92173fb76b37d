/*
 * Checks that the Find tab, reached by tapping its bottom-navigation item, lists the specials and
 * that tapping one starts ThemeActivity for it. Each test gets a fresh MainActivity from
 * TestHost.startMain and tears it down afterwards. The topic page is built by hand from the
 * recorded intent, because Robolectric records started activities instead of launching them. The
 * test then checks the topic's title, its drawers and how its colours are laid onto the title bar.
 */
package com.cydarex.qkvideo.ui.find;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class FindFragmentTest {
    /**
     * Rebuilt before each test and destroyed after it, so no state from one test's activity
     * carries into the next.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = TestHost.startMain();
    }

    @After
    public void finish() {
        // Walks the controller back through pause, stop and destroy so the activity's lifecycle
        // ends in order.
        main.pause().stop().destroy();
    }

    /** The Find tab as the user reaches it: through the bottom navigation. */
    static FindFragment openFindTab(MainActivity activity) {
        // The tab's fragment is looked up only after the click, because the fragment manager holds
        // it only once the tab has been selected.
        activity.findViewById(R.id.nav_main_rank).performClick();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) return (FindFragment) f;
        }
        // Reached when no attached fragment is a FindFragment, which fails the calling test at
        // once.
        throw new AssertionError("no Find tab");
    }

    @Test
    public void topicPageListsTheSpecialsAndOpensOneAsATopicPage() {
        FindFragment find = openFindTab(main.get());
        View page = find.getView();
        // The specials come in asynchronously, so the test goes on only once one topic title has
        // appeared.
        TestHost.idleUntil("the topics", () -> TestHost.findText(page, "深夜悬疑放映厅") != null);
        assertNotNull(TestHost.findText(page, "合家欢周末"));

        ((View) TestHost.findText(page, "深夜悬疑放映厅").getParent()).performClick();
        // Robolectric does not launch the activity; it only keeps the intent, which is read here
        // and later used to build the topic page.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());

        // setup() takes the topic page through create, start and resume, so its views and first
        // load are in place.
        ActivityController<ThemeActivity> topic = Robolectric.buildActivity(ThemeActivity.class, next).setup();
        View screen = topic.get().getWindow().getDecorView();
        assertEquals("深夜悬疑放映厅", topic.get().topTitleView.getText().toString());
        // the special's drawers
        TestHost.idleUntil("the topic's drawers", () -> TestHost.findText(screen, "悬疑必看") != null);
        assertNotNull(TestHost.findText(screen, "长河夜渡"));
        // the title bar takes the special's colours: its font colour over its colour, which shows through the bar
        assertEquals(Color.parseColor("#FFFFFF"), topic.get().topTitleView.getCurrentTextColor());
        // The special's colour is expected on the root view, not on the header.
        assertEquals(Color.parseColor("#1B1F3B"), ((ColorDrawable) topic.get().root.getBackground()).getColor());
        // A null header background is what lets the root's colour show through the bar.
        assertNull(topic.get().header.getBackground());
        topic.pause().stop().destroy();
    }
}
