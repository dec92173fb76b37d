/*
 * Checks that the screenshot detector reports an image saved in a screenshots folder as a capture
 * event and ignores a camera photo. imageSaved inserts a row into the media store, and the insert
 * notifies its observers. The test waits for the home page's event between the two inserts, so the
 * page is up before the screenshot arrives.
 */
package app.screenshot;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.SystemMediaStore;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.dmp.report.EventsHost;
import store.CacheStore;

import static org.junit.Assert.assertEquals;

@RunWith(TestHost.Runner.class)
public class ScreenshotDetectorTest {

    /** What the camera or the screenshot tool does: an image row in the media store, which tells of its change. */
    private static void imageSaved(String path, long dateAdded) {
        ContentValues values = new ContentValues();
        // DATA holds the full path. The two images in the test differ only in their folder and
        // file name.
        values.put(MediaStore.MediaColumns.DATA, path);
        // The name is the part after the last '/', for example "Screenshot_20240501_101510.png".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // The insert goes to the provider registered in the test, which notifies observers of the
        // images URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void aScreenshotOnTheHomePageIsReportedAndACameraPhotoIsNot() {
        EventsHost.reset();
        App.getInstance().debuggable = true; // plain JSON batches (the release body needs the blank AES key)
        // Registers SystemMediaStore under the media store's authority, so the inserts below reach
        // it.
        Robolectric.setupContentProvider(SystemMediaStore.class, MediaStore.AUTHORITY);
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;

        // The camera photo comes first and must not produce a capture.
        imageSaved("/storage/emulated/0/DCIM/Camera/IMG_20240501_101500.jpg", now);
        TestHost.idleUntil("the home page's events", () -> !EventsHost.events("part_event", "drawer_index_ss").isEmpty());
        // One second later, so this row is newer than the photo.
        imageSaved("/storage/emulated/0/Pictures/Screenshots/Screenshot_20240501_101510.png", now + 1);

        TestHost.idleUntil("the capture event", () -> !EventsHost.events("part_event", "drawer_capture").isEmpty());
        List<JsonObject> captures = EventsHost.events("part_event", "drawer_capture");
        // Exactly one capture: the camera photo was not counted.
        assertEquals(1, captures.size());
        assertEquals("14", captures.get(0).get("pgac").getAsString());
        // cur is "index", the same page the home page event reports.
        assertEquals("index", captures.get(0).get("cur").getAsString());
        main.pause().stop().destroy();
    }
}
