/*
 * Tests the Me tab inside MainActivity end to end against the test backend. It covers the WeChat
 * login path and its agreement check, the merge of local favourites and play records on login, and
 * opening cached rows. It also covers the feedback permission path and the update dialog's
 * download, install and forced modes. The @Before step clears the UpdateDialog download state and
 * the feedback ext info, because both are static and would carry over between tests.
 * logInFromTheTab is the shared login sequence: it replays by hand each activity start and result
 * that Robolectric only records.
 */
package com.cydarex.qkvideo.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;


import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.blankj.utilcode.util.SPUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.UpdateBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.login.LoginWechatActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.UpdateDialog;
import store.CacheStore;

import static com.cydarex.qkvideo.ui.user.MeTab.album;
import static com.cydarex.qkvideo.ui.user.MeTab.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class UserFragmentTest {
    @Rule
    public final MeTab host = new MeTab();
    private MainActivity main;
    /**
     * Filled by startMain(), so a test must call it before touching main or user.
     */
    private UserFragment user;

    @Before
    public void freshState() {
        // A finished download changes the next dialog's sure button to install, so the download
        // state is reset before each test.
        UpdateDialog.setDownloading(false);
        UpdateDialog.setDownloadFinished(false);
        UpdateDialog.setDownloadedFile(null);
        FeedbackAPI.setAppExtInfo(null);
    }

    private void startMain() {
        user = host.startMain();
        main = host.main;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Opening through the rule registers the controller, so the rule's after() destroys it.
        return host.open(cls, intent);
    }

    /** The tab's login row, WeChat's answer through WXEntryActivity, and the result back to the tab. */
    private LoginWechatActivity logInFromTheTab() {
        // The login row starts LoginWechatActivity for a result, and the asked intent is kept to
        // deliver that result back to MainActivity later.
        user.llUserInfo.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginWechatActivity.class.getName(), asked.intent.getComponent().getClassName());
        LoginWechatActivity login = open(LoginWechatActivity.class, asked.intent);
        // The agreement checkbox must be ticked first, or the login row starts nothing, as
        // loginAsksForTheAgreementFirst shows.
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.ll_login).performClick();
        Intent wx = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building WXEntryActivity from the recorded intent runs the callback side of the login,
        // after which the login screen finishes.
        open(WXEntryActivity.class, wx);
        TestHost.idleUntil("the login screen to close", login::isFinishing);
        // Results are not routed between activities here, so the login screen's result code and
        // data are handed to MainActivity explicitly.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestHost.idleUntil("the result", () -> !"点击登录".contentEquals(user.tvUserPhone.getText()));
        return login;
    }

    @Test
    public void loginFromTheTabShowsTheNicknameAndSavesTheToken() {
        startMain();
        assertEquals("点击登录", user.tvUserPhone.getText().toString());
        LoginWechatActivity login = logInFromTheTab();

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = App.getInstance().getToken();
        // The token must be non-empty on the app and stored under "token" in SPUtils.
        assertFalse(token.isEmpty());
        assertEquals(token, SPUtils.getInstance().getString("token"));
        // the backend knows the token and names the same user the tab shows
        String nick = api().getUserInfo().blockingFirst().getData().getUserInfo().getNickName();
        assertEquals(nick, user.tvUserPhone.getText().toString());
        assertEquals(nick, CacheStore.getInstance().getUserInfo("").getUserInfo().getNickName());
    }

    @Test
    public void loginAsksForTheAgreementFirst() {
        startMain();
        user.llUserInfo.performClick();
        LoginWechatActivity login = open(LoginWechatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        View loginRow = login.findViewById(R.id.ll_login);
        View decor = login.getWindow().getDecorView();

        // Without the tick, the click starts nothing and shows a reminder in the login window.
        loginRow.performClick();
        assertNull("no sign-in before the agreement", shadowOf(login).getNextStartedActivityForResult());
        assertNotNull(TestHost.findText(decor, "请先阅读并同意《用户许可协议》和《隐私协议》"));
        // Confirming the reminder ticks the checkbox and closes the reminder but does not sign in;
        // only the next click on the row does.
        TestHost.findText(decor, "已阅读").performClick();
        TestHost.idleUntil("the reminder to close", () -> TestHost.findText(decor, "已阅读") == null);
        assertTrue(((com.cydarex.qkvideo.widget.RoundCheckBox) login.findViewById(R.id.checkbox)).isChecked());
        assertNull("confirming alone does not sign in", shadowOf(login).getNextStartedActivityForResult());

        loginRow.performClick();
        assertEquals(WXEntryActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loginMergesLocalRecordsKeepingTheNewestPerAlbum() {
        // Three local records cover two album ids: a101 at 1000 and at 5000, and a102 at 3000. The
        // same list is saved as both favourites and play history before the tab starts.
        AlbumModel older = album("a101");
        older.setUpdatedTs("1000");
        AlbumModel newer = album("a101");
        newer.setUpdatedTs("5000");
        AlbumModel other = album("a102");
        other.setUpdatedTs("3000");
        UserHistoryModel local = new UserHistoryModel();
        local.setHistoryList(new ArrayList<>(List.of(older, newer, other)));
        CacheStore.getInstance().saveFavorite(local);
        CacheStore.getInstance().savePlayHistory(local);
        startMain();

        logInFromTheTab();
        // The upload after login is asynchronous, so the backend is polled until each list has one
        // entry per album, 2 here.
        TestHost.idleUntil("the merged favourites", () -> api().getCollectList().blockingFirst().getData().size() == 2);
        TestHost.idleUntil("the merged play records", () -> api().getPlayRecords().blockingFirst().getData().size() == 2);
        List<AlbumModel> favourites = CacheStore.getInstance().getFavorite().getHistoryList();
        assertEquals(2, favourites.size());
        // The merged cache keeps the newest record per album, newest first: a101 at 5000, then
        // a102 at 3000. The a101 record at 1000 is dropped.
        assertEquals("a101", favourites.get(0).getAlbumId());
        assertEquals("5000", favourites.get(0).getUpdatedTs());
        assertEquals("a102", favourites.get(1).getAlbumId());
        // The backend's first play record is also a101 at 5000.
        PlayRecordBean record = api().getPlayRecords().blockingFirst().getData().get(0);
        assertEquals("a101", record.getAlbumId());
        assertEquals("5000", record.getUpdatedTs());
    }

    @Test
    public void theTabShowsCachedHistoryAndFavouritesAndOpensThem() {
        // One album goes into play history and another into favourites before the tab starts, so
        // both rows come from the cache.
        CacheStore.getInstance().addPlayHistory(album("a103"));
        CacheStore.getInstance().addFavorite(album("a104"));
        startMain();
        View tab = user.getView();
        TestHost.idleUntil("the rows", () -> TestHost.findText(tab, album("a104").getName()) != null);
        assertNotNull(TestHost.findText(tab, album("a103").getName()));

        // Row 0 of the favourites list is a104, the only cached favourite.
        MeTab.tapRow(user.userFavoriteRecyclerView, 0);
        Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a104", ((AlbumModel) play.getSerializableExtra("VideoActivity")).getAlbumId());
    }

    @Test
    public void feedbackAsksForStorageThenHandsOverTheExtInfo() throws Exception {
        startMain();
        user.userProblemFeedback.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // A confirm dialog comes before the storage request, and its sure button asks for the
        // permission.
        assertTrue(ask instanceof app.dialog.ConfirmDialog && ask.isShowing());
        ask.findViewById(R.id.btn_update_sure).performClick();
        // the system's answer to the storage request
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A new int array of that length is all zeros, and 0 is PackageManager.PERMISSION_GRANTED,
        // so every requested permission is reported as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        TestHost.idleUntil("the feedback ext info", () -> FeedbackAPI.getAppExtInfo() != null);
        JSONObject ext = FeedbackAPI.getAppExtInfo();
        assertEquals(app.AppConfig.DEFAULT_CHANNEL, ext.getString("channel"));
        // The channel must be the app's default, and the ip field the loopback address.
        assertEquals("127.0.0.1", ext.getString("ip"));
        assertFalse(ext.getString("uuid").isEmpty());
    }

    @Test
    public void checkUpdateDownloadsTheApkAndInstallsThroughTheFileProvider() {
        startMain();

        user.userBtnUpdate.performClick();
        TestHost.idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // For an optional update, the sure button closes the dialog and the download runs on; the
        // static flag and the file record its completion.
        offer.findViewById(R.id.btn_update_sure).performClick();
        TestHost.idleUntil("the download", () -> UpdateDialog.isDownloadFinished());
        assertFalse("an optional update downloads in the background", offer.isShowing());
        assertTrue(UpdateDialog.getDownloadedFile().length() > 0);

        user.userBtnUpdate.performClick();
        // The second dialog is a new instance, so the wait is for any dialog other than the first
        // one.
        TestHost.idleUntil("the dialog again", () -> ShadowDialog.getLatestDialog() != offer);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("立即安装", ((android.widget.TextView) again.findViewById(R.id.btn_update_sure)).getText().toString());
        again.findViewById(R.id.btn_update_sure).performClick();
        Intent install = null;
        // Every started activity is drained from the application shadow. The last one whose data
        // URI uses the app's FileProvider authority is kept, so other starts in between are
        // skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if ("com.cydarex.qkvideo.fileprovider".equals(i.getData() == null ? null : i.getData().getAuthority())) install = i;
        }
        assertNotNull("an install intent through the app's FileProvider", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the APK with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForcedUpdateCanNeitherBePutOffNorDismissed() {
        startMain();
        // Only state and text are filled; a state of -1 is the forced case these tests exercise.
        UpdateBean forced = new com.google.gson.Gson().fromJson("{\"state\":-1,\"text\":\"必须更新\"}", UpdateBean.class);
        UpdateDialog dialog = new UpdateDialog(main, R.style.update_style, forced);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
        // A full back press, key down then key up, must leave the dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // Dismissed by hand, since the rule destroys activities but does not track dialogs.
        dialog.dismiss();
    }

    @Test
    public void aForcedUpdateShownAgainOnceDownloadedKeepsNoCancel() {
        startMain();
        // With the download marked finished and a file set, the dialog opens in its install state,
        // and even then a forced update hides cancel.
        UpdateDialog.setDownloadFinished(true);
        UpdateDialog.setDownloadedFile(new java.io.File(main.getFilesDir(), "update.apk"));
        UpdateBean forced = new com.google.gson.Gson().fromJson("{\"state\":-1,\"text\":\"必须更新\"}", UpdateBean.class);
        UpdateDialog dialog = new UpdateDialog(main, R.style.update_style, forced);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
        dialog.dismiss();
    }
}
