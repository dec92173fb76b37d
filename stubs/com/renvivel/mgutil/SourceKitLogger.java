package com.renvivel.mgutil;

import android.util.Log;

/**
 * Stand-in for the mgmi ad SDK's logger (com.renvivel.mgutil, not in the tree): a and log write
 * debug lines, info and error their own levels, each under the caller's tag.
 */
public class SourceKitLogger {

    private SourceKitLogger() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
