// Stand-in for the ad SDK's JS bridge web view (com.renvivel.brower.jsbridge.BridgeWebView): a
// WebView the SDK's pages run in. The tree uses only what WebView has.
package com.renvivel.brower.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
