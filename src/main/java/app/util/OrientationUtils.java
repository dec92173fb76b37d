package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Deferred screen-orientation work: the callback runs once on the main thread when the delay has
 * passed, by which time a rotation that was under way has settled.
 */
public final class OrientationUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private OrientationUtils() {
    }

    public static void startOrientationListener(long delayMillis, final OrientationCallback callback) {
        MAIN.postDelayed(callback::onOrientationChanged, Math.max(0, delayMillis));
    }

    public interface OrientationCallback {
        void onOrientationChanged();
    }
}
