// Stand-in for the ad SDK's log library (app.logging.core.report.ReportConfig): the log root
// directory (empty until the owner sets it; nothing is kept then), how often a failed report is
// retried (3 times) and how many minutes must pass between retry scans (10).
package app.logging.core.report;

public final class ReportConfig {
    public static volatile String dir = "";

    private ReportConfig() {
    }

    public static int getMaxRetry() {
        return 3;
    }

    public static int getCheckInterval() {
        return 10;
    }
}
