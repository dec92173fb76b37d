package app.media.player;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application context for views that must not hold an activity (the play page's video view
 * is created on it so it can move between screens).
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return Utils.getApp();
    }
}
