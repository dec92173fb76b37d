/*
 * Checks, under Robolectric, that the permission settings screen labels each row by whether its
 * permission is granted, opens the app's system details page only for a row whose permission is
 * missing, and refreshes a row's label when the activity resumes. The test builds the activity
 * into the shared controller field, and the @After method pauses, stops and destroys it.
 */
package com.cydarex.qkvideo.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.cydarex.qkvideo.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class SettingRoleActivityTest {
    /**
     * Each test must assign this before close() runs, because close() dereferences it with no null
     * check.
     */
    private ActivityController<SettingRoleActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    @Test
    public void showsTheGrantStatesAndSendsAMissingOneToTheSystemPage() {
        // The grants go on the application shadow before setup(), so the first onResume already
        // sees location as granted while phone state is still denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(SettingRoleActivity.class).setup();
        SettingRoleActivity roles = screen.get();
        assertEquals("已开启", roles.settingLocalText.getText().toString());
        assertEquals("去设置", roles.settingPhoneText.getText().toString());

        roles.settingBtnLocal.performClick();
        // The screen starts its activities for a result, so an empty queue here proves the granted
        // row's click started nothing.
        assertNull("a granted row opens nothing", shadowOf(roles).getNextStartedActivityForResult());
        roles.settingBtnPhone.performClick();
        Intent system = shadowOf(roles).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        // The details page is addressed by a URI whose scheme-specific part must be this app's
        // package name.
        assertEquals(roles.getPackageName(), system.getData().getSchemeSpecificPart());

        // granted on the system page: the row shows it when the user comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // pause() then resume() stands for coming back from the system page; the row's label
        // changes only after this resume, not at the moment of the grant.
        screen.pause().resume();
        assertEquals("已开启", roles.settingPhoneText.getText().toString());
    }
}
