/*
 * Checks that UserWebViewActivity, opened from the settings about page through the MeTab rule,
 * shows the title it was given and loads a valid address. It also checks that an address that is
 * not a URL is refused with a toast, never reaches the WebView, and closes the page only some time
 * after opening rather than at once.
 */
package com.cydarex.qkvideo.ui.user;

import android.content.Intent;

import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.ui.setting.SettingAboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class UserWebViewActivityTest {
    @Rule
    public final MeTab host = new MeTab();

    /**
     * Starts the page the way the app does, through the static startActivity from a real host
     * activity, then takes the activity that call launched; each call opens a fresh page.
     */
    private UserWebViewActivity openPage(String url) throws Exception {
        UserWebViewActivity.startActivity(host.open(SettingAboutActivity.class, new Intent()), url, "页面");
        return (UserWebViewActivity) host.openStarted();
    }

    @Test
    public void aUrlIsLoadedAndAnInvalidOneRefused() throws Exception {
        UserWebViewActivity page = openPage(TestHost.backend() + "static/cover.png");
        assertEquals("页面", page.webViewHeaderTitle.getText().toString());
        assertEquals(TestHost.backend() + "static/cover.png", shadowOf(page.webView).getLastLoadedUrl());

        // The refused page still opens: the toast comes first, nothing is loaded, and the page is
        // not yet finishing, so the close is waited for separately below.
        UserWebViewActivity refused = openPage("not a web address");
        assertEquals("不是正确的URL", MeTab.lastToast());
        assertNull(shadowOf(refused.webView).getLastLoadedUrl());
        assertFalse(refused.isFinishing());
        TestHost.idleUntil("the page to close", refused::isFinishing);
    }
}
