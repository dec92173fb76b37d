package app.config;

import com.blankj.utilcode.util.AppUtils;

/**
 * Settings of the app's ad layer. The version it reports (in its user agent) is the app's
 * version name.
 */
public class AdConfigStore {

    private AdConfigStore() {
    }

    public static String getVersion() {
        return AppUtils.getAppVersionName();
    }

    /** The User-Agent the ad layer's HTTP client sends: the platform's own ("http.agent"). */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
