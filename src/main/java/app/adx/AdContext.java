/*
 * Static holder for the application and its context. The first setApplication call fixes the
 * context, later calls replace only the application, and both getters return null before any call.
 */
package app.adx;

import android.app.Application;
import android.content.Context;

public class AdContext {
    private static Context context;
    private static Application application;

    public static Context getContext() {
        return context;
    }

    public static void setApplication(Application app) {
        if (context == null) {
            context = app.getApplicationContext();
        }
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
