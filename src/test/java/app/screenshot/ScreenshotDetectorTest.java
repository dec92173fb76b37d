package app.screenshot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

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

import java.util.ArrayList;
import java.util.List;

import app.dmp.report.EventsHost;
import store.CacheStore;

import static org.junit.Assert.assertEquals;

@RunWith(TestHost.Runner.class)
public class ScreenshotDetectorTest {

    /** The device's MediaStore: the rows the camera and the screenshot tool saved, newest last. */
    public static class MediaStoreRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added", "relative_path"});
            for (int i = rows.size() - 1; i >= 0; i--) cursor.addRow(rows.get(i));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** What MediaStore does when an image is saved: a new row, then its change notified. */
    private static void imageSaved(String path, long dateAdded, long id) {
        MediaStoreRows.rows.add(new Object[]{path, dateAdded, "Pictures/"});
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), null);
    }

    @Test
    public void aScreenshotOnTheHomePageIsReportedAndACameraPhotoIsNot() {
        EventsHost.reset();
        App.getInstance().debuggable = true; // plain JSON batches (the release body needs the blank AES key)
        MediaStoreRows.rows.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long now = System.currentTimeMillis() / 1000;

        imageSaved("/storage/emulated/0/DCIM/Camera/IMG_20240501_101500.jpg", now, 1);
        TestHost.idleUntil("the home page's events", () -> !EventsHost.events("part_event", "drawer_index_ss").isEmpty());
        imageSaved("/storage/emulated/0/Pictures/Screenshots/Screenshot_20240501_101510.png", now + 1, 2);

        TestHost.idleUntil("the capture event", () -> !EventsHost.events("part_event", "drawer_capture").isEmpty());
        List<JsonObject> captures = EventsHost.events("part_event", "drawer_capture");
        assertEquals(1, captures.size());
        assertEquals("14", captures.get(0).get("pgac").getAsString());
        assertEquals("index", captures.get(0).get("cur").getAsString());
        main.pause().stop().destroy();
    }
}
