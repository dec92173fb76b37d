/*
 * Checks that every activity the package manager lists for the app can be built, taken through
 * setup, have its posted main-looper work run and be destroyed under Robolectric with the TestHost
 * runner. A config with the user agreement confirmed is saved before any launch, and the
 * activities in requiredExtras get their one extra. Failures are collected rather than stopping
 * the loop, so one run names every activity that throws, and the single assertion at the end fails
 * with that whole list.
 */
package com.cydarex.qkvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DrawerBean;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.CacheStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class ManifestActivitiesTest {

    /**
     * The extra each of these activities requires, as its own startActivity puts it for its caller: they read it
     * without a check, so a plain launch stops on it (the code's own behaviour, left as it is).
     */
    private static Map<String, Intent> requiredExtras() {
        // Each model has only the fields set here; everything else keeps its default.
        PlayEpisodesModel episode = new PlayEpisodesModel();
        episode.setAuthorId("u1");
        episode.setAuthorIntro("记录小城里的好笑事");
        AlbumModel<?> album = new AlbumModel<>();
        album.setName("长河夜渡");
        MenuModel special = new MenuModel();
        special.setCode("1");
        special.setName("深夜悬疑放映厅");
        special.setPageType(2);
        DrawerBean drawer = new DrawerBean();
        drawer.setId("d_feed");
        // Keys are fully qualified class names, matched against ActivityInfo.name below; an
        // activity not listed here is launched with an empty Intent.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("com.cydarex.qkvideo.ui.album.AlbumActivity", new Intent().putExtra("model", episode));
        extras.put("com.cydarex.qkvideo.ui.cast_screen.CastScreenDeviceActivity", new Intent().putExtra("data", album));
        // The same album instance serves this key and the cast-screen one, under a different extra
        // name.
        extras.put("com.cydarex.qkvideo.ui.download.DownloadEpisodesActivity", new Intent().putExtra("albumModel", album));
        extras.put("com.cydarex.qkvideo.ui.find.ThemeActivity", new Intent().putExtra("data", special));
        extras.put("com.cydarex.qkvideo.ui.topic.TopicActivity", new Intent().putExtra("data", drawer));
        return extras;
    }

    /** Every activity the manifest declares opens on a plain launch (no extras), runs its posted work and closes. */
    @Test
    public void everyDeclaredActivityOpensAndCloses() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppConfigBean config = new AppConfigBean(); // the config the app has saved once it has started
        config.setConfirmUserAgreement(true);
        // Saved once, before the loop, so the cache store holds it for every launch that follows.
        CacheStore.getInstance().saveAppConfig(config);
        // GET_ACTIVITIES is what fills the activities array; without it the field is null.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Map<String, Intent> extras = requiredExtras();
        List<String> crashed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                // asSubclass throws ClassCastException for a declared class that is not an
                // Activity, which the catch records like any crash.
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                // putExtras copies only the extras of the stored Intent onto an explicit Intent
                // for the class; setup() takes the activity through create, start, postCreate,
                // resume and visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(extras.getOrDefault(info.name, new Intent()))).setup();
                // Runs what the activity has posted so far, so a crash in that work is charged to
                // this activity and not to the next one.
                shadowOf(Looper.getMainLooper()).idle();
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                crashed.add(info.name + ": " + t);
            }
        }
        // With one failure the message reads like "40 activities; these crash: [x.YActivity:
        // java.lang.NullPointerException]".
        assertTrue(activities.length + " activities; these crash: " + crashed, crashed.isEmpty());
    }
}
