// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.utils.HttpDnsLogger): log lines go to the
// Android log under the given tag.
package com.cyvenor.irouting.utils;

import android.util.Log;

public final class HttpDnsLogger {
    private HttpDnsLogger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
