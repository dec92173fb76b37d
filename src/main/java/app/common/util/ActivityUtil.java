package app.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

/**
 * Activities and links for the ad layer: the Activity behind a context, whether it is still
 * alive, and opening a link (web page, deep link, app link) in whatever app handles it.
 */
public class ActivityUtil {

    private static final String TAG = "ActivityUtil";

    private ActivityUtil() {
    }

    /** The Activity the context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    /** False when the context's Activity is finishing or destroyed; true for a context with none. */
    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    /** Whether this process is the app's main one (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /** The Activity that would open the link, or null when no app handles it. */
    public static ResolveInfo resolveActivity(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return context.getPackageManager().resolveActivity(viewIntent(url), PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** The intent that opens the link, or null when no app handles it. */
    public static Intent resolveIntent(Context context, String url) {
        return resolveActivity(context, url) == null ? null : viewIntent(url);
    }

    /** Opens the link in the app that handles it. */
    public static void launchUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        startActivity(context, viewIntent(url));
    }

    /** Opens a web page in the browser. */
    public static void openInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = viewIntent(url);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(context, intent);
    }

    /** Starts the intent; from a context that is no Activity it starts in a new task. */
    public static void startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }

    private static Intent viewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
