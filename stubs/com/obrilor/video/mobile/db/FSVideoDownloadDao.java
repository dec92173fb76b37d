/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.db): the SDK's offline download
 * table. The stand-in downloads nothing through the SDK (the app has its own downloader), so the
 * table is empty: lookups find nothing.
 */
package com.obrilor.video.mobile.db;

import java.util.HashMap;
import java.util.Map;

public final class FSVideoDownloadDao {
    private static final FSVideoDownloadDao INSTANCE = new FSVideoDownloadDao();
    private final Map<String, FSDbVideoDownloadEntity> rows = new HashMap<>();

    private FSVideoDownloadDao() {
    }

    public static FSVideoDownloadDao getInstance() {
        return INSTANCE;
    }

    public synchronized FSDbVideoDownloadEntity queryEntityByDownloadId(String downloadId) {
        return rows.get(downloadId);
    }

    public synchronized void delete(String downloadId) {
        rows.remove(downloadId);
    }
}
