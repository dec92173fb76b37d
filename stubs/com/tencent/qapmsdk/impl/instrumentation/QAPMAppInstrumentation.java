// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation):
// the monitoring SDK's hooks around activity lifecycle steps. Nothing is measured; every hook does
// nothing.
package com.tencent.qapmsdk.impl.instrumentation;

public final class QAPMAppInstrumentation {

    private QAPMAppInstrumentation() {
    }

    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(String activityName) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String activityName) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartEndIns() {
    }
}
