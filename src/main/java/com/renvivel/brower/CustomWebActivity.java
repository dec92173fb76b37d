/*
 * Shows web pages inside the app in a browser screen tied to an ad. openUrl is the entry point: a
 * URL with a non-web scheme goes to an external app when one resolves, and otherwise this activity
 * starts with the URL and an optional ad id as extras. onCreate binds the title bar, progress view
 * and error view, then wires the web view's callbacks. These callbacks update the title and
 * progress or error state, send clicked links through the same external-app check, and turn APK
 * downloads into download-manager jobs, optionally behind a confirmation dialog. Lifecycle calls
 * are passed on to the web view, which is released and destroyed in onDestroy.
 */
package com.renvivel.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.R;
import com.teltenix.ads.api.AdParams;
import com.teltenix.report.ConversionConstants;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.adx.AdContext;
import ads.sdk.report.ConversionReporter;
import app.ui.dialog.CommonDialog;
import app.download.DownloadManager;
import app.common.util.ActivityUtil;
import app.common.util.EcpmUtils;
import app.common.util.ViewUtils;
import app.common.webview.DownloadCallback;
import app.common.webview.WebViewLifeCycleCallback;

/***
 * 内嵌浏览器
 *
 */
@QAPMInstrumented
public class CustomWebActivity extends Activity {
    /**
     * Ad id from the "uuid" extra, used for downloads and the cancel report. It stays null when
     * the extra is absent or the URL is empty.
     */
    private String uuid;
    private LinearLayout backLayout;
    private ImageView progressView;
    private RelativeLayout errorLayout;
    private TextView titleView;
    /**
     * Value of the "intent_show" extra. When it equals "intent_show", APK downloads ask for
     * confirmation first.
     */
    private String showIntent;
    @Nullable
    public ImgoAdWebView webView;
    /**
     * Wall-clock milliseconds, reset each time a page finishes loading.
     */
    private long startTime;

    public CustomWebActivity() {
    }

    private void recordStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    public static boolean tryOpenExternal(Context context, String url) {
        if (isExternalScheme(url)) {
            ResolveInfo resolveInfo = ActivityUtil.resolveActivity(context, url);
            if (resolveInfo != null) {
                openInExternalApp(context, resolveInfo, url);
                return true;
            }
        }

        return false;
    }

    public static boolean isExternalScheme(String url) {
        return TextUtils.isEmpty(url) ? false : !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:///") && !url.startsWith("javascript:") && !url.startsWith("yy:");
    }

    public static void openInExternalApp(Context context, ResolveInfo resolveInfo, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url, @Nullable String adId,
                               AdParams adTovb) {
        // The "uuid" extra is added only for a non-empty ad id, so otherwise the activity's uuid
        // stays null.
        if (!tryOpenExternal(context, url)) {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("url", url);
            if (!TextUtils.isEmpty(adId)) {
                intent.putExtra("uuid", adId);
            }
            ActivityUtil.startActivity(context, intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // platform throws.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.mgad_custom_webview);
        this.backLayout = (LinearLayout) this.findViewById(R.id.llBackView);
        this.progressView = (ImageView) this.findViewById(R.id.ivProgress);
        this.errorLayout = (RelativeLayout) this.findViewById(R.id.rlLoadingError);
        this.titleView = (TextView) this.findViewById(R.id.txtCenterTitle);
        this.webView = (ImgoAdWebView) this.findViewById(R.id.webViewPage);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                CustomWebActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        String url = this.getIntent().getStringExtra("url");
        this.showIntent = this.getIntent().getStringExtra("intent_show");
        // With no URL the web view is never wired or loaded, and uuid is not read.
        if (!TextUtils.isEmpty(url)) {
            this.uuid = this.getIntent().getStringExtra("uuid");
            this.initWebView(url);
        }

        QAPMAppInstrumentation.activityCreateEndIns();
    }

    private void initWebView(String url) {
        // Looks the view up again if it is still null. A lookup failure is logged and leaves the
        // page unloaded with no callbacks.
        if (this.webView == null) {
            try {
                this.webView = (ImgoAdWebView) this.findViewById(R.id.webViewPage);
            } catch (Exception e) {
                SourceKitLogger.error("CustomWebActivity", e.toString());
                return;
            }
        }

        if (this.webView != null) {
            // Both callbacks are set before loadUrl so the first page's events reach them.
            this.webView.setWebViewDownloadCallBack(new DownloadCallback() {
                @Override
                public void onDownloadStart(String url, String mimetype) {
                    CustomWebActivity.this.startDownload(url, mimetype);
                }
            });
            this.webView.setWebViewLifeCycleCallback(new WebViewLifeCycleCallback() {
                @Override
                public void onReceivedTitle(@Nullable String title) {
                    super.onReceivedTitle(title);
                    // Null or empty titles are ignored, and the previous text stays.
                    if (!TextUtils.isEmpty(title)) {
                        CustomWebActivity.this.titleView.setText(title);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(String url) {
                    // Returning true means an external app took the link and the web view skips
                    // it. False lets the web view load it.
                    return CustomWebActivity.tryOpenExternal(CustomWebActivity.this, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start shows the progress view and hides any earlier error, so a
                    // new load clears a stale error screen.
                    ViewUtils.setVisibility(CustomWebActivity.this.progressView, View.VISIBLE);
                    ViewUtils.setVisibility(CustomWebActivity.this.errorLayout, View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    CustomWebActivity.this.recordStartTime();
                    ViewUtils.setVisibility(CustomWebActivity.this.progressView, View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Shows the error overlay. The progress view is hidden only by onPageFinished.
                    ViewUtils.setVisibility(CustomWebActivity.this.errorLayout, View.VISIBLE);
                }

                @Override
                @RequiresApi(
                        api = 21
                )
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // HTTP errors are only logged. Unlike the error above, they do not show the
                    // error overlay.
                    SourceKitLogger.info("CustomWebActivity", "onReceivedHttpError getStatusCode:" + errorResponse.getStatusCode());
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            });
            this.loadUrl(url);
        }

    }

    private void loadUrl(String url) {
        try {
            // Load exceptions are logged and not rethrown.
            this.webView.loadUrl(url);
        } catch (Exception e) {
            SourceKitLogger.info("CustomWebActivity", "init webview exception" + e.getMessage());
        }

    }

    /**
     * Downloads that are not APKs are ignored. When confirmation is on, the right button starts
     * the download and the left button reports a user-cancel conversion for uuid. Otherwise the
     * download starts at once.
     */
    private void startDownload(final String url, String mimetype) {
        if (this.isApkDownload(url, mimetype)) {
            if (!TextUtils.isEmpty(this.showIntent) && this.showIntent.equals("intent_show")) {
                CommonDialog commondialog = new CommonDialog(this);
                commondialog.setTitleText(this.getResources().getString(R.string.mgmi_confirm_download)).setLeftTextRes(R.string.mgmi_common_cancel).setRightTextRes(R.string.mgmi_common_confim).setOutsideCancelable(false).setListener(new CommonDialog.DialogListenerAdapter(commondialog) {

                    @Override
                    public void onRightClick() {
                        super.onRightClick();
                        // Uses the shared ad context when it is set, and this activity otherwise.
                        Context context = AdContext.getContext();
                        DownloadManager.getInstance(context == null ? CustomWebActivity.this : context).startDownload(CustomWebActivity.this.uuid, url);
                    }

                    @Override
                    public void onLeftClick() {
                        super.onLeftClick();
                        ConversionReporter.getInstance().report(AdContext.getContext(), CustomWebActivity.this.uuid, ConversionConstants.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                    }
                });
                commondialog.showIfActive();
            } else {
                Context context = AdContext.getContext();
                DownloadManager.getInstance(context == null ? this : context).startDownload(this.uuid, url);
            }
        }

    }

    public boolean isApkDownload(String url, String mimetype) {
        // Both values must be non-empty, so a null mimetype returns false even for an ".apk" URL.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mimetype)) {
            // An APK mimetype is enough on its own. Otherwise the text after the last "/" is
            // checked.
            if (this.isApkMimeType(mimetype)) {
                return true;
            } else {
                String fileName = "";
                if (url.contains("/")) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                return fileName.contains(".apk");
            }
        } else {
            return false;
        }
    }

    private boolean isApkMimeType(String mimetype) {
        return TextUtils.equals(mimetype, "application/vnd.android.package-archive");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The web view is released before the superclass teardown and destroyed after it. It is
        // then set to null so later lifecycle calls skip it.
        if (this.webView != null) {
            this.webView.release();
        }

        super.onDestroy();
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        // Key code 4 is BACK. It steps back through the web history while there is history, and
        // otherwise the default handling runs.
        if (keyCode == 4 && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        // The web view is paused before the superclass pause.
        if (this.webView != null) {
            this.webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The performance-tracing begin and end hooks bracket the resume work so it gets timed.
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        if (this.webView != null) {
            this.webView.onResume();
        }

        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
