/*
 * Checks the movie-ticket web screen. It loads the ticket site's URL, built from the cached
 * location, with a matching Referer header. When the cached config's ad switch is on, it offers a
 * location-permission dialog and stamps the offer time into the cached config, so a second opening
 * on the same day shows nothing. Confirming the offer makes a runtime permission request.
 * saveConfig writes the config each test starts from.
 */
package com.cydarex.qkvideo.ui.ticket;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class TicketActivityTest {

    /**
     * Builds a new config rather than editing the cached one, so only the agreement and the ad
     * switch are set on what is saved.
     */
    private static void saveConfig(int adSwitch) {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        config.setAdSwitch(adSwitch);
        CacheStore.getInstance().saveAppConfig(config);
    }

    @Test
    public void theTicketPageOpensAtTheSavedLocation() {
        saveConfig(0);
        LocationBean location = new LocationBean();
        location.setCityCode("420100");
        location.setLatitude(30.5);
        location.setLongitude(114.3);
        // The location is cached before the activity is built because the URL is composed during
        // setup().
        CacheStore.getInstance().saveLocation(location);

        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class).setup();
        String url = shadowOf(ticket.get().webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.youpiaopiao.cn/h10/#/pages/movie/index?"));
        // lat and lng come last in the query, written in the doubles' default string form, 30.5
        // and 114.3.
        assertTrue(url, url.endsWith("&lat=30.5&lng=114.3"));
        assertEquals("https://www.youpiaopiao.cn", shadowOf(ticket.get().webView).getLastAdditionalHttpHeaders().get("Referer"));
        // no ad switch: no permission prompt
        assertNull(ShadowDialog.getLatestDialog());
        ticket.pause().stop().destroy();
    }

    @Test
    public void withAdsOnThePermissionOfferShowsOncePerDay() {
        saveConfig(1);
        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class).setup();
        // No idling is needed, since the dialog is already showing when setup() returns.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        View decor = offer.getWindow().getDecorView();
        assertNotNull(TestHost.findText(decor, "恭喜您获得了电影票优惠特权，授权位置权限即可享受，快去授权吧~"));
        // The offer stores the current time as ticketPermissionTime in the cached config, and that
        // stamp is what suppresses the second offer below.
        assertTrue(TimeUtils.isToday(CacheStore.getInstance().getAppConfig("").getTicketPermissionTime()));
        offer.dismiss();
        ticket.pause().stop().destroy();

        // Clearing the latest-dialog record means a null afterwards proves the second activity
        // showed no dialog at all.
        ShadowDialog.reset();
        ActivityController<TicketActivity> again = Robolectric.buildActivity(TicketActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        again.pause().stop().destroy();
    }

    @Test
    public void confirmingTheOfferAsksForLocation() {
        saveConfig(1);
        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class).setup();
        // The offer's sure button has the same id the update and confirm dialogs use in these
        // tests; the test checks only that some permission request was recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_sure).performClick();
        assertNotNull(shadowOf(ticket.get()).getLastRequestedPermission());
        ticket.pause().stop().destroy();
    }
}
