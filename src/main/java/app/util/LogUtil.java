/*
 * Wrappers over android.util.Log. Each one except logErrorAlways prints only while
 * App.getWeakInstance().debuggable is true, which is read on every call.
 */
package app.util;

import android.util.Log;

import com.cydarex.qkvideo.App;

/**
 * 按照Debugable加载输出日志
 */
public class LogUtil {

    public static void logError(String tag,String message) {
        if (App.getWeakInstance().debuggable) {
            Log.e(tag,message);
        }
    }
    public static void logInfo(String tag,String message) {
        if (App.getWeakInstance().debuggable) {
            Log.i(tag,message);
        }
    }

    public static void logErrorAlways(String tag, String message) {
        Log.e(tag,message);
    }
    public static void logWarning(String tag, String message) {
        if (App.getWeakInstance().debuggable) {
            Log.w(tag,message);
        }
    }


}
