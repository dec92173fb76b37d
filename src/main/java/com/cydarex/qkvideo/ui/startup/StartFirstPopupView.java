/*
 * Shows a centered first-start consent popup that renders a bundled protocol page in a WebView and
 * lets the page open agreement screens through a JavaScript bridge named "action". Cancelling once
 * shows a toast and cancelling again exits the process. Confirming stores the acceptance in the
 * cached app config, tears down the WebView, dismisses the popup and reports true to the callback
 * given to setCallback. The WebView is released either on confirm or in onDestroy, and the field
 * is nulled so whichever path runs second skips it.
 */
package com.cydarex.qkvideo.ui.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.ui.user.UserWebViewActivity;

import app.util.DensityUtils;
import store.CacheStore;

public class StartFirstPopupView extends CenterPopupView {
    public StartFirstPopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Becomes true on the first cancel tap and is never reset, so every later cancel tap exits.
     */
    private boolean backPressed = false;
    private WebView webView;
    private ConfirmCallback confirmCallback;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate() {
        super.onCreate();

        webView = findViewById(R.id.first_start_webview);

        //设置弹窗视图的大小
        View root = findViewById(R.id.root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        // Width is three quarters of the screen width and height equals the screen width; for a
        // 1080 px screen that gives 810 by 1080, multiplying before dividing so integer division
        // truncates only once.
        params.width = screenWidth * 3 / 4;
        params.height = screenWidth;
        root.setLayoutParams(params);

        //配置webview
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);

        //加载webview内容
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/protocol.html");

        // Exposes AgreementBridge to page scripts as the global "action", so the page can call
        // action.jumpS() or action.jumpT(); this only works because JavaScript is enabled above.
        webView.addJavascriptInterface(new AgreementBridge(getContext()), "action");

        //取消按钮：第一次提示，第二次退出应用
        findViewById(R.id.first_start_btn_cancel).setOnClickListener(v -> {
            if (!backPressed) {
                backPressed = true;
                ToastUtils.showShort("再按一次退出应用");
            } else {
                System.exit(0);
            }
        });

        //接受按钮
        findViewById(R.id.first_start_btn_confirm).setOnClickListener(v -> {
            //记录已确认用户协议
            AppConfigBean config = CacheStore.getInstance().getAppConfig("");
            config.setConfirmUserAgreement(true);
            CacheStore.getInstance().saveAppConfig(config);

            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
            dismiss();

            // Runs after dismiss, so setCallback must have been called before the confirm button
            // can be tapped.
            confirmCallback.onResult(true);
        });
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public StartFirstPopupView setCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
        return this;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fragment_start_first;
    }

    public interface ConfirmCallback {
        void onResult(boolean confirm);
    }

    /**
     * Only methods marked JavascriptInterface can be called from the page; each opens
     * UserWebViewActivity with a remote page and a title.
     */
    public static class AgreementBridge {
        private final Context context;

        public AgreementBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void jumpS() {
            UserWebViewActivity.startActivity(context, "https://img.videoapp.example/app/privacy.html?name=示例应用(示例)", "用户许可协议");
        }

        @JavascriptInterface
        public void jumpT() {
            UserWebViewActivity.startActivity(context, "https://img.videoapp.example/app/all-privacy.html?name=示例应用(示例)", "隐私政策");
        }
    }
}
