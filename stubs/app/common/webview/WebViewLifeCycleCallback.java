// Stand-in for the ad SDK's web-page life-cycle callback (app.common.webview.WebViewLifeCycleCallback), which
// ImgoAdWebView reports to: by default it lets the web view open every link itself and does nothing on the rest.
package app.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewLifeCycleCallback {

    public void onReceivedTitle(String title) {
    }

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }
}
