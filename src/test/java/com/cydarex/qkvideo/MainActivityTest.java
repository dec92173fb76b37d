/*
 * Checks MainActivity's bottom navigation. Each menu item shows its own fragment in the pager.
 * Teen mode, posted on EventBus, hides the drama and rank tabs and brings them back when it is
 * turned off. The launch is counted in the stored config. Each test gets its activity from
 * TestHost.startMain and destroys it afterwards.
 */
package com.cydarex.qkvideo;

import android.view.Menu;

import com.cydarex.qkvideo.ui.drama.DramaMainFragment;
import com.cydarex.qkvideo.ui.find.FindFragment;
import com.cydarex.qkvideo.ui.home.HomeFragment;
import com.cydarex.qkvideo.ui.user.UserFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import app.model.ToggleHolderD;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void start() {
        // The controller is kept so that finish() can take the activity through pause, stop and
        // destroy.
        main = TestHost.startMain();
        activity = main.get();
    }

    /** Closed as the user's back does: a screen left open stays on the process's event bus for later tests. */
    @After
    public void finish() {
        main.pause().stop().destroy();
    }

    private Class<?> tabShownAfterSelecting(int menuId) {
        // Selecting the menu item moves the pager to the matching page.
        activity.mainBottomView.setSelectedItemId(menuId);
        // Reads the fragment at the pager's current page from the adapter and returns its class.
        return ((MainActivity.MainPagerAdapter) activity.mainVp.getAdapter()).getItem(activity.mainVp.getCurrentItem()).getClass();
    }

    @Test
    public void theBottomNavigationSwitchesTheFourTabs() {
        // The items are selected in an order that changes the tab each time and ends back on home.
        assertEquals(UserFragment.class, tabShownAfterSelecting(R.id.nav_main_user));
        assertEquals(FindFragment.class, tabShownAfterSelecting(R.id.nav_main_rank));
        assertEquals(DramaMainFragment.class, tabShownAfterSelecting(R.id.nav_main_instant));
        assertEquals(HomeFragment.class, tabShownAfterSelecting(R.id.nav_main_home));
    }

    @Test
    public void teenModeHidesTheDramaAndRankTabs() {
        Menu menu = activity.mainBottomView.getMenu();
        // Teen mode is delivered through the event bus, so the test polls until the rank tab
        // hides.
        EventBus.getDefault().post(new ToggleHolderD(true));
        TestHost.idleUntil("teen mode", () -> !menu.findItem(R.id.nav_main_rank).isVisible());
        assertFalse(menu.findItem(R.id.nav_main_instant).isVisible());
        // The user tab stays visible in teen mode.
        assertTrue(menu.findItem(R.id.nav_main_user).isVisible());

        // Turning teen mode off must show both hidden tabs again.
        EventBus.getDefault().post(new ToggleHolderD(false));
        TestHost.idleUntil("teen mode off", () -> menu.findItem(R.id.nav_main_rank).isVisible());
        assertTrue(menu.findItem(R.id.nav_main_instant).isVisible());
    }

    @Test
    public void theStartIsCountedInTheStoredConfigSoTheNextIsNotTakenForTheFirst() {
        // After the single start in this test, the launch count stored in the config read with ""
        // is 1.
        assertEquals(1, CacheStore.getInstance().getAppConfig("").getLaunchTime());
    }
}
