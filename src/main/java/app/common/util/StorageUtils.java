/*
 * Reports free space under a path and picks a directory for app files, preferring external app
 * storage when it is usable.
 */
package app.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * Returns the bytes available to the app, computed as available blocks × block size; the long
     * getters are used from JELLY_BEAN_MR2 on.
     */
    public static long getAvailableStorageSize(String path) {
        long blockSize;
        long availableBlocks;

        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            // An invalid or unreadable path makes StatFs throw, which is reported as 0 free bytes.
            return 0;
        }

        long size = availableBlocks * blockSize;

        return size;
    }

    public static String getAppStoragePath(Context context) {
        String storagePath;
        // External storage is used when it is mounted or not removable. If getExternalFilesDir
        // returns null, the resulting NullPointerException is caught and the internal files
        // directory is used instead.
        if ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ) {
            try {
                File file = context.getExternalFilesDir(null);
                storagePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                storagePath = context.getFilesDir().getAbsolutePath();
            }
        } else {
            storagePath = context.getFilesDir().getAbsolutePath();
        }
        return storagePath;
    }
}
