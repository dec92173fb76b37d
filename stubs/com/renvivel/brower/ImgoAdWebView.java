// Stand-in for the ad SDK's ad web view (com.renvivel.brower.ImgoAdWebView): the SDK's BaseWebView that loads
// an ad's page and reports the page's life cycle (title, start, finish, errors, links to open) and its downloads
// to the callbacks set on it.
package com.renvivel.brower;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.webview.DownloadCallback;
import app.common.webview.WebViewLifeCycleCallback;

public class ImgoAdWebView extends BaseWebView {

    private WebViewLifeCycleCallback lifeCycleCallback;
    private DownloadCallback downloadCallback;

    public ImgoAdWebView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return lifeCycleCallback != null && lifeCycleCallback.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (lifeCycleCallback != null) {
                    lifeCycleCallback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (lifeCycleCallback != null) {
                    lifeCycleCallback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (lifeCycleCallback != null) {
                    lifeCycleCallback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (lifeCycleCallback != null) {
                    lifeCycleCallback.onReceivedHttpError(view, request, errorResponse);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (lifeCycleCallback != null) {
                    lifeCycleCallback.onReceivedTitle(title);
                }
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (downloadCallback != null) {
                downloadCallback.onDownloadStart(url, mimetype);
            }
        });
    }

    public void setWebViewLifeCycleCallback(WebViewLifeCycleCallback callback) {
        this.lifeCycleCallback = callback;
    }

    public void setWebViewDownloadCallBack(DownloadCallback callback) {
        this.downloadCallback = callback;
    }
}
