/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.logger): the SDK's log, written to logcat.
 */
package com.obrilor.video.logger;

import android.util.Log;

public final class FSLogcat {
    private FSLogcat() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
