package com.cydarex.qkvideo.ui.find;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class FindFragmentTest {
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idleUntil("the tabs", () -> main.get().mainVp.getAdapter() != null);
    }

    @After
    public void finish() {
        main.pause().stop().destroy();
    }

    /** The Find tab as the user reaches it: through the bottom navigation. */
    static FindFragment openFindTab(MainActivity activity) {
        activity.findViewById(R.id.nav_main_rank).performClick();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) return (FindFragment) f;
        }
        throw new AssertionError("no Find tab");
    }

    /** The query of the last request the backend received on the path, or "". */
    private static String lastQuery(String path) {
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("path").equals(path)) return all.getJSONObject(i).optString("query");
            }
            return "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void topicPageListsTheSpecialsAndOpensOneAsATopicPage() {
        FindFragment find = openFindTab(main.get());
        View page = find.getView();
        TestHost.idleUntil("the topics", () -> TestHost.findText(page, "深夜悬疑放映厅") != null);
        assertNotNull(TestHost.findText(page, "合家欢周末"));

        ((View) TestHost.findText(page, "深夜悬疑放映厅").getParent()).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ThemeActivity> topic = Robolectric.buildActivity(ThemeActivity.class, next).setup();
        assertEquals("深夜悬疑放映厅", topic.get().topTitleView.getText().toString());
        // the topic page asks for that special's drawers
        TestHost.idleUntil("the topic's request", () -> lastQuery("/app/v1/special_info").contains("code=1&"));
        topic.pause().stop().destroy();
    }
}
