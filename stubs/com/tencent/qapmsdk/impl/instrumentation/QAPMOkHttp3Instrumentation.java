// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation):
// the monitoring SDK's OkHttp hooks. Here they pass straight through: the builder is built as
// given, init() is a plain client, and newCall is the client's own call.
package com.tencent.qapmsdk.impl.instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class QAPMOkHttp3Instrumentation {

    private QAPMOkHttp3Instrumentation() {
    }

    public static OkHttpClient builderInit(OkHttpClient.Builder builder) {
        return builder.build();
    }

    public static OkHttpClient init() {
        return new OkHttpClient();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
