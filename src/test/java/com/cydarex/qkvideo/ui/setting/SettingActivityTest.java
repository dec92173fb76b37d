/*
 * Robolectric tests for SettingActivity opened from the user tab through the MeTab rule. The tests
 * check that teen mode changes the main activity's bottom tabs and the user tab's layout and is
 * stored in the cached config. They check that logging out clears the token, the user info and the
 * cached user. They also check that clearing the cache deletes the favorite, play and download
 * records along with the downloaded files under the app's "video" directory.
 */
package com.cydarex.qkvideo.ui.setting;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.user.MeTab;
import com.cydarex.qkvideo.ui.user.UserFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import store.CacheStore;

import static com.cydarex.qkvideo.ui.user.MeTab.album;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class SettingActivityTest {
    @Rule
    public final MeTab host = new MeTab();

    private SettingActivity openSettings(UserFragment user) throws Exception {
        // The settings button on the user tab starts SettingActivity, and the host opens the
        // activity that was started.
        user.userBtnSettingBottom.performClick();
        return (SettingActivity) host.openStarted();
    }

    @Test
    public void teenModeSwitchedInSettingsChangesTheMainTabs() throws Exception {
        UserFragment user = host.startMain();
        Menu tabs = host.main.mainBottomView.getMenu();
        SettingActivity settings = openSettings(user);

        settings.switchTeenMode.performClick();
        // The tab menu updates asynchronously, so this waits for the rank tab to hide before
        // checking the rest.
        TestHost.idleUntil("teen mode", () -> !tabs.findItem(R.id.nav_main_rank).isVisible());
        assertFalse(tabs.findItem(R.id.nav_main_instant).isVisible());
        assertEquals(View.VISIBLE, user.teenModeSettings.getVisibility());
        assertEquals(View.GONE, user.normalSettings.getVisibility());
        // Teen mode is also written to the cached app config.
        assertTrue(CacheStore.getInstance().getAppConfig("").isTeenMode());

        settings.switchTeenMode.performClick();
        TestHost.idleUntil("teen mode off", () -> tabs.findItem(R.id.nav_main_rank).isVisible());
        assertEquals(View.VISIBLE, user.normalSettings.getVisibility());
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        MeTab.signIn();
        App.getInstance().setToken(null); // a new start: the tab restores the session it finds
        // The nickname is read from the cache that signIn() filled, so the header can be compared
        // with it.
        String nick = CacheStore.getInstance().getUserInfo("").getUserInfo().getNickName();
        UserFragment user = host.startMain();
        assertEquals(nick, user.tvUserPhone.getText().toString());
        SettingActivity settings = openSettings(user);
        assertEquals(View.VISIBLE, settings.settingBtnLogout.getVisibility());

        settings.settingBtnLogout.performClick();
        // The header falls back to "未登录" once the user is cleared.
        TestHost.idleUntil("the tab's header", () -> "未登录".contentEquals(user.tvUserPhone.getText()));
        assertFalse(App.getInstance().hasToken());
        assertNull(App.getInstance().getUserInfo());
        assertNull(CacheStore.getInstance().getUserInfo(""));
        // The token saved in SPUtils is emptied as well as the in-memory one.
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertTrue(settings.isFinishing());

        SettingActivity again = openSettings(user);
        // Opening settings again with no user leaves the logout row hidden.
        assertEquals("no logout row without a user", View.GONE, again.settingBtnLogout.getVisibility());
    }

    @Test
    public void clearingTheCacheWipesTheRecordsAndTheFiles() throws Exception {
        CacheStore.getInstance().addFavorite(album("a101"));
        CacheStore.getInstance().addPlayHistory(album("a102"));
        UserHistoryModel downloaded = new UserHistoryModel();
        downloaded.setHistoryList(new ArrayList<>(List.of(album("a103"))));
        CacheStore.getInstance().saveDownloaded(downloaded);
        File video = new File(App.getInstance().getExternalFilesDir("video"), "a103/index.m3u8");
        video.getParentFile().mkdirs();
        // Writes 3 MiB of zero bytes, so the cache size shown starts with "3", and after clearing
        // it reads "0MB".
        Files.write(video.toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity settings = host.open(SettingActivity.class, new Intent());
        assertTrue(settings.settingTextCacheView.getText().toString(), settings.settingTextCacheView.getText().toString().startsWith("3"));

        settings.settingBtnCacheClear.performClick();
        assertEquals("0MB", settings.settingTextCacheView.getText().toString());
        assertFalse(video.exists());
        assertTrue(empty(CacheStore.getInstance().getFavorite()));
        assertTrue(empty(CacheStore.getInstance().getPlayHistory()));
        assertTrue(empty(CacheStore.getInstance().getDownloaded()));
    }

    private static boolean empty(UserHistoryModel model) {
        // A missing model, a null list and an empty list all count as empty.
        return model == null || model.getHistoryList() == null || model.getHistoryList().isEmpty();
    }
}
