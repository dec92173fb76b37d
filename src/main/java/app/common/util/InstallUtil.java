/*
 * Opens the system installer on the APK file at a path, returning false instead of throwing when
 * the input is missing or nothing handles it.
 */
package app.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer, through the app's FileProvider
 * ("&lt;package&gt;.fileprovider").
 */
public class InstallUtil {

    public static boolean install(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        try {
            // Throws IllegalArgumentException when the file is outside the paths set up for this
            // authority; the catch returns false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start it; the read grant lets the installer
            // open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
