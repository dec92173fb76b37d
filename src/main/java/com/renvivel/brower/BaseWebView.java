/*
 * Sets up a bridge-enabled WebView as soon as it is built. Each constructor calls the superclass
 * and then init, which turns on JavaScript, zoom, wide viewport, form saving and on-demand
 * plugins, and points geolocation, database and app-cache storage at private app directories. The
 * default user agent is read before these changes and written back at the end. destroy removes the
 * view from its parent before the platform destroy runs, and prints and ignores a failure in
 * either step.
 */
package com.renvivel.brower;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.renvivel.brower.jsbridge.BridgeWebView;

public class BaseWebView extends BridgeWebView {

    /**
     * Holds the user agent read from the settings in init. Callers can read it.
     */
    public String userAgent;

    /**
     * init runs after the superclass constructor, so getSettings acts on a fully built view.
     */
    public BaseWebView(@NonNull Context context) throws Exception {
        super(context);
        init(context);
    }

    public BaseWebView(@NonNull Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(@NonNull Context context) {
        initApi11Features();
        WebSettings webSettings = getSettings();
        userAgent = webSettings.getUserAgentString();
        initFiles(webSettings);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setNeedInitialFocus(false);
        // A NullPointerException here is printed and ignored, so the rest of the settings still
        // get applied.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        // Any failure of this call, including NoClassDefFoundError, is printed and ignored so that
        // setup can finish.
        try {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        } catch (NoClassDefFoundError e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Writes back the user agent read at the start of init, so the agent ends up as the
        // default.
        webSettings.setUserAgentString(userAgent);
    }

    @TargetApi(11)
    private void initApi11Features() {
    }

    private void initFiles(@NonNull WebSettings webSettings) {
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // getDir with mode 0 (private) creates each directory if it is missing. The three paths
        // are passed to the settings just below.
        String databaseDir = getContext().getDir("databases", 0).getPath();
        String geoDir = getContext().getDir("geolocation", 0).getPath();
        String appCacheDir = getContext().getDir("appcache", 0).getPath();
        webSettings.setGeolocationDatabasePath(geoDir);
        webSettings.setDatabasePath(databaseDir);
        webSettings.setAppCachePath(appCacheDir);
    }

    public void release() {
    }

    @Override
    public void destroy() {
        // Detaching has its own try, so a failure there still lets super.destroy run.
        try {
            removeAllViews();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            super.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
