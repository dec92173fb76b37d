/*
 * Covers the splash-ad path of the startup screen. The @Before step writes a uid on the running
 * app and saves a boot config with the agreement accepted, so no privacy popup interrupts. The uid
 * decides whether ads run: "test_ads" leads to an ad, and an empty one leaves only the countdown,
 * as the two tests show. One test waits for the winning ad to render in startFrameView and then
 * for the activity to finish and start MainActivity. The other checks that nothing is added to the
 * frame.
 */
package com.cydarex.qkvideo.ui.startup;

import android.content.Intent;
import android.view.View;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash ad of the "launch" position, with the boot config of the channel that turns ads on. */
@RunWith(TestHost.Runner.class)
public class StartupActivityAdTest {

    @Before
    public void adsOn() {
        // The uid is set on the running App instance before any activity is built, so the startup
        // screen reads it from its first step.
        App.getWeakInstance().uid = "test_ads";
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        // An accepted agreement skips the first-start privacy popup that StartupActivityTest
        // exercises.
        CacheStore.getInstance().saveAppConfig(config);
    }

    @Test
    public void theHighestPricedSplashAdShowsThenMainActivityFollows() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        StartupActivity activity = controller.get();
        // gdt (eCPM 900) beats csj (850) of the backend's "launch" list
        TestHost.idleUntil("the splash ad", () -> TestHost.findText(activity.startFrameView,
                "Ad gdt-launch-01\nPlain ad for slot gdt-launch-01") != null);
        // splashShowing is raised while the ad is on screen and the countdown view is hidden
        // meanwhile; both are checked again once the ad ends.
        assertTrue(App.getWeakInstance().splashShowing);
        assertEquals(View.GONE, activity.startTimeUp.getVisibility());
        assertFalse(activity.isFinishing());

        // The ad ends by itself as the looper idles, and the activity finishing is the sign that
        // the handover has happened.
        TestHost.idleUntil("the ad's end", activity::isFinishing);
        assertFalse(App.getWeakInstance().splashShowing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void withAdsOffOnlyTheCountdownRuns() {
        // Overrides the uid set in @Before, which turns ads off for this test.
        App.getWeakInstance().uid = "";
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        StartupActivity activity = controller.get();
        TestHost.idleUntil("MainActivity", activity::isFinishing);
        // No ad view is added to the frame, and the ad's text is nowhere in the window.
        assertEquals(0, activity.startFrameView.getChildCount());
        assertNull(TestHost.findText(activity.getWindow().getDecorView(), "Ad gdt-launch-01\nPlain ad for slot gdt-launch-01"));
        controller.pause().stop().destroy();
    }
}
