package com.cydarex.qkvideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Shadows;

/**
 * The system's media store (authority "media"), which Robolectric does not have: an inserted item
 * gets an id and a file of its own (in a temporary folder) that the app writes through
 * ContentResolver.openOutputStream (handed to Robolectric's resolver, whose file descriptors do not
 * work on this JVM); like the system's, it notifies the item's change, and a query of an item or of
 * its collection answers the values inserted, newest first. The start and the tests register it
 * with Robolectric.setupContentProvider.
 */
public class SystemMediaStore extends ContentProvider {
    private static final Map<Uri, File> items = new LinkedHashMap<>();
    private static final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

    /** The file of the item inserted last, or null. */
    public static synchronized File lastSaved() {
        File last = null;
        for (File f : items.values()) last = f;
        return last;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, items.size() + 1);
        try {
            File file = File.createTempFile("media-", "-" + values.getAsString("_display_name"));
            file.deleteOnExit();
            items.put(item, file);
            rows.put(item, new ContentValues(values));
            Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IOException e) {
            return null;
        }
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        return items.containsKey(uri) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        rows.remove(uri);
        File file = items.remove(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            String key = row.getKey().toString();
            if (key.equals(uri.toString()) || key.startsWith(uri + "/")) {
                found.add(0, row.getValue());
                columns.addAll(row.getValue().keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns.toArray(new String[0]));
        for (ContentValues row : found) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = row.get(cursor.getColumnName(i));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
