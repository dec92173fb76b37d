package app.common.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Small file helpers taking paths.
 */
public class FileUtil {

    /**
     * Deletes the file at path; false when there is none or it cannot be deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
