/*
 * Shows a web page in its own activity with a title bar and back and close buttons. Callers launch
 * it through startActivity, which puts the page address and title into the intent extras "URL" and
 * "NAME". initView reads those extras back and checks the address. If it is valid, initView loads
 * it into the web view; otherwise it shows a toast and finishes after one second.
 * UserWebViewActivity_ViewBinding fills the annotated view fields. The lifecycle overrides wrap
 * their super calls with QAPM performance tracing, and onDestroy stops and releases the web view.
 */
package com.cydarex.qkvideo.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.ui.video.VideoPlayerWebView;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class UserWebViewActivity extends BaseActivity {

    private static final String TAG = "UserWebViewActivity";

    /**
     * Set to null in onDestroy after the web view is destroyed, which is why onDestroy checks it
     * before use.
     */
    @BindView(R.id.webview)
    @SuppressLint("NonConstantResourceId")
    public VideoPlayerWebView webView;
    @BindView(R.id.web_btn_close)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnClose;
    @BindView(R.id.search_top_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnBack;
    @BindView(R.id.web_view_header_title)
    @SuppressLint("NonConstantResourceId")
    public TextView webViewHeaderTitle;


    private void finishActivity() {
        finish();
    }

    /**
     * The extra keys must match the ones initView reads. A null url is stored as null and makes
     * initView skip loading.
     */
    public static void startActivity(Context context, String url, String header) {
        Intent intent = new Intent(App.getWeakInstance(), UserWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("NAME", header);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("URL");
        String header = intent.getStringExtra("NAME");
        // When the URL extra is missing, no page loads and no error is shown, but the buttons
        // below are still wired.
        if (url != null) {
            // Only strings matching the library's URL pattern are loaded; anything else takes the
            // toast-and-finish branch.
            if (RegexUtils.isURL(url)) {
                webViewHeaderTitle.setText(header);
                webView.loadUrl2(url);
            } else {
                ToastUtils.showShort("不是正确的URL");
                // The finish is posted on the web view with a 1000 ms delay, so the toast stays on
                // screen for a second before the activity closes.
                webView.postDelayed(() -> finishActivity(), 1000);
            }
        }
        // Back and close behave the same. Each posts finish() on the web view after one second
        // instead of stepping back through the page history.
        btnBack.setOnClickListener(new View.OnClickListener() {
            private void closePage() {
                UserWebViewActivity.this.finish();
            }

            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler for QAPM click timing. The delayed
                // finish runs later, outside that window.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                webView.postDelayed(() -> closePage(), 1000);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            private void closePage() {
                UserWebViewActivity.this.finish();
            }

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                webView.postDelayed(() -> closePage(), 1000);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first. The null check stops a second release once the field has been cleared.
        // stopLoading halts any page still loading before destroy frees the view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must contain the four ids looked up by the binding class.
        return R.layout.activity_webview;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so that the base class setup is included in the
        // measured creation time.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press, then leaves handling to the base class.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super.onStart runs, and the start-end mark is recorded
        // after it.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop before the base class handles it.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
