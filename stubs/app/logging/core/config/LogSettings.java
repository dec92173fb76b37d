// Stand-in for the ad SDK's log library (app.logging.core.config.LogSettings): how logs are
// packed before a report; mode 1 packs them anew, any other mode sends the zip already there (0
// until set).
package app.logging.core.config;

public final class LogSettings {
    private static final LogSettings INSTANCE = new LogSettings();

    public volatile int packLogMode = 0;

    private LogSettings() {
    }

    public static LogSettings getInstance() {
        return INSTANCE;
    }
}
