package com.cydarex.qkvideo.ui.drama;

import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drama unlock through the "dj-reward" reward ad, with ads on. */
@RunWith(TestHost.Runner.class)
public class DramaApiDetailActivityAdTest {

    @Test
    public void aCompletedRewardAdUnlocksTheLockedEpisodes() {
        AppConfigBean config = new AppConfigBean();
        config.setAdSwitch(1);
        CacheStore.getInstance().saveAppConfig(config);
        App.getWeakInstance().setSettingsMap(Collections.singletonMap("dj-reward", 1));
        DJXDrama drama = new DJXDrama();
        drama.id = 7001;
        drama.title = "山城旧事";
        drama.total = 24;
        drama.index = DramaApiDetailActivity.Companion.getFreeSetCount() + 1;
        DramaApiDetailActivity.Companion.setDrama(drama);
        ActivityController<DramaApiDetailActivity> controller = Robolectric.buildActivity(DramaApiDetailActivity.class).setup();
        DramaApiDetailActivity activity = controller.get();
        View unlock = activity.findViewById(R.id.ll_unlock);
        TestHost.idleUntil("the unlock offer", unlock::isShown);

        activity.findViewById(R.id.unlock).performClick();
        // the gdt reward ad of the backend's "dj-reward" list covers the screen
        View decor = activity.getWindow().getDecorView();
        TestHost.idleUntil("the reward ad", () -> TestHost.findText(decor, "Ad gdt-reward-01\nPlain ad for slot gdt-reward-01") != null);
        // the user watches the ad to its end (three seconds), then closes it
        long shown = SystemClock.uptimeMillis();
        TestHost.idleUntil("the end of the ad", () -> SystemClock.uptimeMillis() >= shown + 3000);
        TestHost.findText(decor, "×").performClick();
        TestHost.idleUntil("the unlock", () -> CacheStore.getInstance().findDrama(7001) != null);
        assertTrue(CacheStore.getInstance().findDrama(7001).getMHasUnlockIndexMap().contains(drama.index));
        assertTrue(CacheStore.getInstance().findDrama(7001).getMHasUnlockIndexMap().contains(drama.index + 1));
        assertEquals(View.GONE, unlock.getVisibility());
        controller.pause().stop().destroy();
    }
}
