// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMWebViewClient): the
// monitoring SDK's WebViewClient base. Here it is a plain WebViewClient.
package com.tencent.qapmsdk.impl.instrumentation;

import android.webkit.WebViewClient;

public class QAPMWebViewClient extends WebViewClient {

    public QAPMWebViewClient(int type) {
    }
}
