// Stand-in for the ad SDK's log library (app.logging.core.util.Logger2): lines go to the Android
// log under the given tag.
package app.logging.core.util;

import android.util.Log;

public final class Logger2 {
    private Logger2() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
