/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.db): a row of the SDK's offline
 * download table. Status 0 means the download is complete.
 */
package com.obrilor.video.mobile.db;

import android.content.ContentValues;

public class FSDbVideoDownloadEntity {
    private String fileName;
    private String path;
    private String saveDirPath;
    private String downloadUrl;
    private long size;
    private int status;

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public ContentValues getSqlValues() {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("path", path);
        values.put("save_dir_path", saveDirPath);
        values.put("download_url", downloadUrl);
        values.put("size", size);
        values.put("status", status);
        return values;
    }
}
