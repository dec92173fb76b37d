package obrilor.play.download;

import android.content.Context;

/**
 * Keys of the SDK's offline download table. A download id joins the episode number, the source id
 * and the app key with "_", e.g. ("7", 3, "com.example") gives "7_3_com.example".
 */
public class DownloadKeys {

    /**
     * The app key is the package name, so two apps sharing the SDK keep apart.
     */
    public static String getKey(Context context) {
        return context.getPackageName();
    }

    public static String createDownloadId(String num, int easyId, String key) {
        return num + "_" + easyId + "_" + key;
    }
}
