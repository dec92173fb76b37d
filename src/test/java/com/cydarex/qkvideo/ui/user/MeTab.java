package com.cydarex.qkvideo.ui.user;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiService;
import store.CacheStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests of the Me tab and the screens it opens: a fresh start (agreement
 * accepted, the main screen's own update offer already shown today), the main screen on the Me
 * tab, the screens started from it, and a user signed in on the replacement backend. As a test's
 * {@code @Rule} it makes the fresh start before each test and closes what it started after it.
 */
public final class MeTab extends ExternalResource {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    public MainActivity main;
    public UserFragment user;

    @Override
    protected void before() {
        SPUtils.getInstance().clear(); // SPUtils keeps its preferences across tests
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        SPUtils.getInstance().put("updateDate", System.currentTimeMillis());
    }

    /** Starts the main screen and selects the Me tab, as the user does. */
    public UserFragment startMain() {
        main = open(MainActivity.class, new Intent());
        TestHost.idleUntil("the tabs", () -> main.mainVp.getAdapter() != null);
        main.mainBottomView.setSelectedItemId(R.id.nav_main_user);
        user = (UserFragment) ((MainActivity.MainPagerAdapter) main.mainVp.getAdapter()).getItem(main.mainVp.getCurrentItem());
        TestHost.idleUntil("the Me tab", () -> user.getView() != null && user.getView().isShown());
        return user;
    }

    /** Creates and shows the activity the intent names, as the system does for a started one. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The activity the app started last (from any screen), now shown. */
    public Activity openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(started.get(0).get()).getNextStartedActivityForResult().intent;
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Override
    protected void after() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) started.get(i).pause().stop().destroy();
        }
    }

    /** The text of the last toast shown (ToastUtils posts it to the main thread and draws its own view). */
    public static String lastToast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) v).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** Taps a row of the list once it is laid out. */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        TestHost.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static ApiService api() {
        return HttpUtils.INSTANCE.createByGson(ApiService.class);
    }

    /** The album as the backend serves it to the play page. */
    public static AlbumModel album(String id) {
        return api().getAlbumDetail(id, "").blockingFirst().getData();
    }

    /**
     * Signs a user in on the backend and leaves what an earlier session leaves: the token in the
     * preferences and the user info in the cache. The token is also set on the running app.
     */
    public static String signIn() {
        String token = api().login("code-" + System.nanoTime()).blockingFirst().getData().getToken();
        com.cydarex.qkvideo.App.getInstance().setToken(token);
        SPUtils.getInstance().put("token", token);
        CacheStore.getInstance().saveUserInfo(api().getUserInfo().blockingFirst().getData());
        return token;
    }
}
