/*
 * Chooses directories for cached and downloaded files. getCacheDirectory first tries the
 * application's external cache directory, creating it with an empty .nomedia file when it is
 * missing. It then falls back to Context.getCacheDir and finally to a fixed path under /data/data
 * built from the package name, so its result is never null. The download helpers read the external
 * Downloads files directory of the application held by AdContext and swallow every error.
 */
package app.common.util;

import android.content.Context;
import android.os.Environment;

import app.adx.AdContext;

import java.io.File;
import java.io.IOException;

public class CacheDirs {


    public static File getCacheDir(Context context) {
        return getCacheDirectory(context, true);
    }


    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        try {
            // A null external cache directory makes ensureNoMediaDir throw a NullPointerException;
            // catching it here lets the internal-storage fallback run.
            appCacheDir = preferExternal ? ensureNoMediaDir(context) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //使用内部存储
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }


    public static String getDownloadDirPath() {
        try {
            File path = AdContext.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Gives an empty string, not null, when external storage is unavailable.
            return path != null ? path.toString() : "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static File getDownloadDir() {
        try {
            return AdContext.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File ensureNoMediaDir(Context context) {

        // Uses the AdContext application, not the context passed in.
        File appCacheDir = getExternalCacheDirectory();
        // Only a directory created by this call gets the .nomedia file; an existing directory is
        // returned as is.
        if (!appCacheDir.exists()) {
            if (appCacheDir.mkdirs()) {
                try {

                    File nomediaFile = new File(appCacheDir, ".nomedia");
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed mkdirs returns null so that the caller switches to internal storage.
                appCacheDir = null;
            }
        }
        return appCacheDir;
    }


    public static File getExternalCacheDirectory() {

        try {
            return AdContext.getApplication().getExternalCacheDir();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long mbToBytes(double mbSize) {
        // Uses binary megabytes, so 1.5 gives 1.5 × 1,048,576 = 1,572,864 bytes; the cast
        // truncates any fraction.
        return (long) (mbSize * 1024 * 1024);
    }
}
