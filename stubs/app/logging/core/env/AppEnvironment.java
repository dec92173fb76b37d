// Stand-in for the ad SDK's log library (app.logging.core.env.AppEnvironment): the base URL of the
// log server. The vendor's server cannot be had, so it is the replacement backend's (system
// property "qkvideo.baseUrl", default http://127.0.0.1:8910), without a trailing "/".
package app.logging.core.env;

public final class AppEnvironment {
    private AppEnvironment() {
    }

    public static String getBaseUrl() {
        String base = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
