/*
 * Opens the main screen, switches to the bottom bar's drama tab, waits for the drama feed, and
 * taps a drama. It then checks that the player starts on the drama with id 7002.
 */
package com.cydarex.qkvideo.ui.drama;

import android.content.Intent;
import android.view.View;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class DramaMainFragmentTest {

    @Test
    public void theDramaTabListsTheDramasAndATapOpensThePlayer() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        // Only the agreement is confirmed; the config is saved before setup so the main screen
        // reads it when it starts.
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        View root = activity.getWindow().getDecorView();
        TestHost.idleUntil("the tabs", () -> activity.mainVp.getAdapter() != null);

        // The bottom bar's instant item is the tab that lists the dramas.
        activity.mainBottomView.setSelectedItemId(R.id.nav_main_instant);
        TestHost.idleUntil("the drama feed", () -> TestHost.findText(root, "雨夜来客") != null);
        assertNotNull(TestHost.findText(root, "山城旧事"));
        Dramas.row(TestHost.findText(root, "雨夜来客")).performClick();

        Intent next;
        // Skips the screens the main screen started on its own, and stops at the player's intent
        // or at null when nothing more was started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && !DramaApiDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            // other screens the main screen opened on its own
        }
        assertNotNull("the player was not started", next);
        assertEquals(7002L, DramaApiDetailActivity.Companion.getDrama().id);
        c.pause().stop().destroy();
    }
}
