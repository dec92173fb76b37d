package com.cydarex.qkvideo.ui.drama;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the drama tests share: dramas as the SDK hands them over, the player opened as the drama pages open it. */
public final class Dramas {
    private Dramas() {
    }

    /** The drama with this id, as the SDK hands it to the app's drama pages. */
    public static DJXDrama drama(long id) {
        // the SDK keeps the Application it was started with, and each test has its own
        DJXSdk.init(RuntimeEnvironment.getApplication(), "SDK_Setting_5358859.json", new DJXSdkConfig.Builder().build());
        if (!DJXSdk.isStartSuccess()) DJXSdk.start(null);
        List<DJXDrama> found = new ArrayList<>();
        DJXSdk.service().requestDrama(Collections.singletonList(id), new IDJXService.IDJXDramaCallback() {
            @Override
            public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> extra) {
                found.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestHost.idleUntil("drama " + id, () -> !found.isEmpty());
        return found.get(0);
    }

    /** Opens the player on the drama as the drama pages do, and waits for its episode to show. */
    public static ActivityController<DramaApiDetailActivity> open(DJXDrama drama) {
        DramaApiDetailActivity.Companion.setDrama(drama);
        ActivityController<DramaApiDetailActivity> c = Robolectric.buildActivity(DramaApiDetailActivity.class).setup();
        showing(c.get(), drama.title + "\n第" + drama.index + "集");
        return c;
    }

    public static void showing(DramaApiDetailActivity activity, String text) {
        TestHost.idleUntil(text, () -> TestHost.findText(activity.getWindow().getDecorView(), text) != null);
    }

    /** Opens the episode list and taps the episode, as the user does. */
    public static void pickEpisode(DramaApiDetailActivity activity, int episode) {
        activity.findViewById(R.id.ll_bottom_area).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView_list);
        TestHost.idleUntil("the episode list", () -> TestHost.findText(list, "第" + episode + "集") != null);
        TestHost.findText(list, "第" + episode + "集").performClick();
    }

    /** Watches the drama up to the (free) episode in the player, then leaves it. */
    public static DJXDrama watch(long id, int episode) {
        DJXDrama drama = drama(id);
        ActivityController<DramaApiDetailActivity> c = open(drama);
        pickEpisode(c.get(), episode);
        showing(c.get(), drama.title + "\n第" + episode + "集");
        c.pause().stop().destroy();
        return drama;
    }

    /** The row of a list that holds the view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
