/*
 * Drives the first-start flow of the startup screen with no saved agreement. The boot config is
 * fetched and cached, and the privacy popup appears. Confirming it records the agreement and moves
 * on to MainActivity, while a first cancel only shows an exit hint. waitForPopup is the shared
 * precondition for both tests.
 */
package com.cydarex.qkvideo.ui.startup;

import android.content.Intent;
import android.view.View;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class StartupActivityTest {

    /**
     * Looks up the popup's button in the activity window's decor view. findViewById alone would
     * pass as soon as the view is inflated, so isShown() is also required before the test clicks.
     */
    private View waitForPopup(StartupActivity activity) {
        View decor = activity.getWindow().getDecorView();
        TestHost.idleUntil("the privacy popup", () -> decor.findViewById(R.id.first_start_btn_confirm) != null
                && decor.findViewById(R.id.first_start_btn_confirm).isShown());
        return decor;
    }

    @Test
    public void freshInstallGoesThroughThePrivacyPopupToMainActivity() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        View decor = waitForPopup(activity);
        // the boot config from the backend is saved before the user agrees
        assertNotNull(CacheStore.getInstance().getAppConfig(""));
        // The flag is still false at this point, so a true value after the click can come only
        // from the confirm.
        assertFalse(CacheStore.getInstance().getAppConfig("").isConfirmUserAgreement());

        // The click writes the agreement flag, which is checked synchronously right after, and
        // starts the move to MainActivity, which needs idling.
        decor.findViewById(R.id.first_start_btn_confirm).performClick();
        assertTrue(CacheStore.getInstance().getAppConfig("").isConfirmUserAgreement());

        TestHost.idleUntil("MainActivity to start", () -> activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstCancelOnlyHintsAndSavesNothing() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        View decor = waitForPopup(activity);

        // One cancel must not close the app: the hint toast appears after a looper pass, and the
        // popup, the saved flag and the activity all stay as they were.
        decor.findViewById(R.id.first_start_btn_cancel).performClick();
        TestHost.idleUntil("the hint", () -> ShadowToast.getLatestToast() != null);
        // The hint is searched for inside the toast's own view, since the toast draws its text in
        // a custom view.
        assertNotNull(TestHost.findText(ShadowToast.getLatestToast().getView(), "再按一次退出应用"));
        assertTrue(decor.findViewById(R.id.first_start_btn_confirm).isShown());
        assertFalse(CacheStore.getInstance().getAppConfig("").isConfirmUserAgreement());
        assertFalse(activity.isFinishing());
    }
}
