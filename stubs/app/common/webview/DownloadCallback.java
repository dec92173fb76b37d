// Stand-in for the ad SDK's web-view download callback (app.common.webview.DownloadCallback): ImgoAdWebView
// calls it when its page starts a download.
package app.common.webview;

public interface DownloadCallback {

    void onDownloadStart(String url, String mimetype);
}
