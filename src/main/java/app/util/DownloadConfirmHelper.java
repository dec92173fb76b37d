package app.util;

import com.priritix.sdk.client.AMDownloadConfirmListener;

/**
 * Gives the AM ads (native and reward) the app's one confirmation listener for app downloads.
 */
public class DownloadConfirmHelper {

    private static final AMDownloadConfirmListener CONFIRM_LISTENER = new AMDownloadConfirmListener() {
    };

    private DownloadConfirmHelper() {
    }

    public static AMDownloadConfirmListener getDownloadConfirmListener() {
        return CONFIRM_LISTENER;
    }
}
