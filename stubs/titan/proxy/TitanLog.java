// Stand-in for the Titan P2P/proxy SDK (titan.proxy.TitanLog): the SDK's logger. Lines go to
// logcat while the console is enabled and to the log callback when one is set.
package titan.proxy;

import android.util.Log;

public final class TitanLog {

    private static volatile LogCallback logCallback;
    private static volatile boolean consoleEnabled = true;

    private TitanLog() {
    }

    /** @param fromProxy true when set through TitanServiceProxy (kept for the SDK's signature) */
    public static void setLogCallback(LogCallback callback, boolean fromProxy) {
        logCallback = callback;
    }

    public static void setLogConsoleEnabled(boolean enable, boolean fromProxy) {
        consoleEnabled = enable;
    }

    public static void info(String tag, String message) {
        if (consoleEnabled) {
            Log.i(tag, message);
        }
        forward(tag, message);
    }

    public static void warn(String tag, String message) {
        if (consoleEnabled) {
            Log.w(tag, message);
        }
        forward(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        if (consoleEnabled) {
            Log.e(tag, message, t);
        }
        forward(tag, message + (t != null ? " " + t : ""));
    }

    private static void forward(String tag, String message) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(tag + ": " + message);
        }
    }
}
