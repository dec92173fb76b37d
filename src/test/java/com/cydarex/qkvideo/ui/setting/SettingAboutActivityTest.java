/*
 * Robolectric tests for SettingAboutActivity, hosted by the MeTab rule, which opens activities and
 * follows the ones they start. One test checks the shown version against the package manager and
 * follows the licence button into UserWebViewActivity. The others flip App.debuggable and count
 * taps on the icon to check when the environment popup shows up. They also fill that popup and
 * confirm it. popup() searches the window's view tree to tell whether the popup is there and
 * shown.
 */
package com.cydarex.qkvideo.ui.setting;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.ui.user.MeTab;
import com.cydarex.qkvideo.ui.user.UserWebViewActivity;
import com.cydarex.qkvideo.widget.MultipleInputConfirmPopupView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class SettingAboutActivityTest {
    @Rule
    public final MeTab host = new MeTab();

    @Test
    public void showsTheVersionAndOpensTheLicencePage() throws Exception {
        SettingAboutActivity about = host.open(SettingAboutActivity.class, new Intent());
        // The expected version is read from the installed package, so the test does not depend on
        // a fixed string.
        String installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertEquals(installed, about.versionText.getText().toString());

        about.btnLow.performClick();
        UserWebViewActivity page = (UserWebViewActivity) host.openStarted();
        assertEquals("用户许可协议", page.webViewHeaderTitle.getText().toString());
        // The web view must have loaded exactly the URL passed in the "URL" extra.
        assertEquals(page.getIntent().getStringExtra("URL"), shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.getIntent().getStringExtra("URL").startsWith("https://"));
    }

    @Test
    public void theEnvironmentPopupOpensOnEveryTenthIconTapOfADebuggableBuildOnly() {
        // The flag is set before the activity opens, so the tap counter on the icon works in
        // debuggable mode.
        App.getInstance().debuggable = true;
        SettingAboutActivity about = host.open(SettingAboutActivity.class, new Intent());
        ViewGroup decor = (ViewGroup) about.getWindow().getDecorView();
        // Nine taps show nothing and the tenth opens the popup, so the count is checked on both
        // sides of ten.
        for (int i = 0; i < 9; i++) about.llIcon.performClick();
        assertFalse(shows(decor));
        about.llIcon.performClick();
        assertTrue(shows(decor));

        App.getInstance().debuggable = false;
        // A second activity opened with the flag off gets ten taps and still shows no popup.
        SettingAboutActivity release = host.open(SettingAboutActivity.class, new Intent());
        for (int i = 0; i < 10; i++) release.llIcon.performClick();
        assertFalse(shows((ViewGroup) release.getWindow().getDecorView()));
    }

    @Test
    public void confirmingTheEnvironmentWithAnEmptyTimeOutSavesTheOtherFieldsAndCloses() {
        App.getInstance().debuggable = true;
        SettingAboutActivity about = host.open(SettingAboutActivity.class, new Intent());
        for (int i = 0; i < 10; i++) about.llIcon.performClick();
        MultipleInputConfirmPopupView popup = popup(about.getWindow().getDecorView());
        ((EditText) popup.findViewById(R.id.et_area)).setText("330100");
        ((EditText) popup.findViewById(R.id.et_time_out)).setText("");
        popup.findViewById(R.id.btn_confirm).performClick();
        // Idling the looper lets the posted save and dismissal run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("330100", App.getInstance().getCityCode());
        assertFalse(shows(about.getWindow().getDecorView()));
    }

    private static boolean shows(View v) {
        MultipleInputConfirmPopupView popup = popup(v);
        // Only a popup that is both attached and shown counts as showing.
        return popup != null && popup.isShown();
    }

    private static MultipleInputConfirmPopupView popup(View v) {
        // Depth-first search of the view tree that returns the first MultipleInputConfirmPopupView
        // it finds, or null.
        if (v instanceof MultipleInputConfirmPopupView) return (MultipleInputConfirmPopupView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MultipleInputConfirmPopupView found = popup(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
