// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor):
// the monitoring SDK's foreground/background tracker. Nothing is tracked; the hooks do nothing.
package com.tencent.qapmsdk.impl.background;

public final class QAPMApplicationStateMonitor {

    private static final QAPMApplicationStateMonitor INSTANCE = new QAPMApplicationStateMonitor();

    private QAPMApplicationStateMonitor() {
    }

    public static QAPMApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String activityName) {
    }

    public void activityStopped(String activityName) {
    }
}
