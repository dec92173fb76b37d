// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine): starts a
// trace in the monitoring SDK. Nothing is traced.
package com.tencent.qapmsdk.impl.instrumentation;

public final class QAPMTraceEngine {

    private QAPMTraceEngine() {
    }

    public static void startTracing(String name) {
    }
}
