/*
 * Puts a Banner inside a bare Activity with an ImageAdapter over a one-album list, with the
 * "banner" setting switched on before the adapter exists. requestAdIfEnabled then adds an ad page,
 * which the test sees as the adapter's count and the album list both growing to two, and once the
 * banner moves to page 2 it waits for the ad text of the winning provider. texts() flattens a view
 * tree's texts so the assertions can search them.
 */
package com.cydarex.qkvideo.ui.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad page of the home focus banner, with the "banner" position switched on. */
@RunWith(TestHost.Runner.class)
public class ImageAdapterTest {

    /**
     * Depth-first, hidden views included, each text followed by '|': TextViews "a" and "b" give
     * "a|b|".
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void theAdPageShowsTheAdOfTheHighestPricedProvider() {
        App.getWeakInstance().setSettingsMap(Collections.singletonMap("banner", 1));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Banner banner = new Banner(controller.get());
        // -1 is MATCH_PARENT wide, and the height is 400 px.
        controller.get().setContentView(banner, new ViewGroup.LayoutParams(-1, 400));
        AlbumModel album = new AlbumModel();
        album.setName("第一部");
        List<AlbumModel> albums = new ArrayList<>();
        albums.add(album);
        ImageAdapter adapter = new ImageAdapter(albums);
        adapter.setBanner(banner);
        // Auto loop off, so the banner stays on the page set below.
        banner.isAutoLoop(false).setAdapter(adapter);

        adapter.requestAdIfEnabled();
        // Two pages: the one album and the ad page.
        TestHost.idleUntil("the ad page", () -> adapter.getRealCount() == 2);
        // the drawer's own list holds the ad page too: the home page's banner listeners index it by page
        assertEquals(2, albums.size());
        // false moves to the page without a smooth scroll.
        banner.setCurrentItem(2, false);
        // gdt (eCPM 620) beats ks (500) and csj-m (450) of the backend's "banner" list
        TestHost.idleUntil("the banner ad", () -> texts(banner).contains("gdt-banner-01"));
        // Neither of the two other providers' ids may appear; on failure the message is the
        // banner's whole text list.
        assertTrue(texts(banner), !texts(banner).contains("7000201") && !texts(banner).contains("csjm-banner-01"));
        controller.pause().stop().destroy();
    }
}
