package com.cydarex.qkvideo.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for pages that play video (the web sources of the play page) and for the app's own web
 * pages: scripts and storage on, media may start without a tap, and http(s) links open in place.
 */
public class VideoPlayerWebView extends WebView {

    public VideoPlayerWebView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                // Other schemes (app links) are not followed.
                return !"http".equals(scheme) && !"https".equals(scheme);
            }
        });
    }

    /** Loads url unless it is the page already shown. */
    public void loadUrl2(String url) {
        if (url != null && !url.equals(getUrl())) {
            loadUrl(url);
        }
    }
}
