// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation): wraps
// a URLConnection for the monitoring SDK. Here it hands back the connection as given.
package com.tencent.qapmsdk.impl.instrumentation;

import java.net.URLConnection;

public final class QAPMInstrumentation {

    private QAPMInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
