/*
 * Checks what happens when location is granted on the main activity. A last known GPS fix is set,
 * and the permission result starts the locator's lookup. The failure of that lookup is reported as
 * a location event with locate "0". No location is stored, and the activity keeps running.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dmp.report.EventsHost;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class IpLocatorTest {

    /**
     * The city tables stay encoded (their key is a placeholder), so a fix cannot be matched to a city: the lookup
     * ends in its failure path, which reports the location event and leaves the app running.
     */
    @Test
    public void allowingLocationReportsTheLookupWhoseCityTablesCannotBeRead() {
        EventsHost.reset();
        App.getInstance().debuggable = true; // plain JSON batches (the release body needs the blank AES key)
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        // The fix is set before the activity is built, so a last known location is there when the
        // lookup runs.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The permission is granted in the shadow before the callback runs, so a permission check
        // inside the app agrees with the result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the callback directly with code 100 and a grant, as the system would after the
        // dialog.
        main.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        TestHost.idleUntil("the location event", () -> !EventsHost.events("part_event", "location").isEmpty());
        JsonObject reported = EventsHost.events("part_event", "location").get(0);
        assertEquals("13", reported.get("pgac").getAsString());
        // locate "0" is the failed lookup.
        assertEquals("0", reported.get("locate").getAsString());
        // Nothing is saved as the location.
        assertNull(CacheStore.getInstance().getLocation(""));
        // The failure does not finish the activity.
        assertFalse(main.get().isFinishing());
        main.pause().stop().destroy();
    }
}
