package com.cydarex.qkvideo.ui.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cydarex.qkvideo.App;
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
        String installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertEquals(installed, about.versionText.getText().toString());

        about.btnLow.performClick();
        UserWebViewActivity page = (UserWebViewActivity) host.openStarted();
        assertEquals("用户许可协议", page.webViewHeaderTitle.getText().toString());
        assertEquals(page.getIntent().getStringExtra("URL"), shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.getIntent().getStringExtra("URL").startsWith("https://"));
    }

    @Test
    public void theEnvironmentPopupOpensOnEveryTenthIconTapOfADebuggableBuildOnly() {
        App.getInstance().debuggable = true;
        SettingAboutActivity about = host.open(SettingAboutActivity.class, new Intent());
        ViewGroup decor = (ViewGroup) about.getWindow().getDecorView();
        for (int i = 0; i < 9; i++) about.llIcon.performClick();
        assertFalse(shows(decor));
        about.llIcon.performClick();
        assertTrue(shows(decor));

        App.getInstance().debuggable = false;
        SettingAboutActivity release = host.open(SettingAboutActivity.class, new Intent());
        for (int i = 0; i < 10; i++) release.llIcon.performClick();
        assertFalse(shows((ViewGroup) release.getWindow().getDecorView()));
    }

    private static boolean shows(View v) {
        if (v instanceof MultipleInputConfirmPopupView) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
