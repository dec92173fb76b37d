/*
 * Shows the about screen: the installed version name, two rows that open web pages in
 * UserWebViewActivity, a back button that finishes, and, in debuggable builds, a tap counter on
 * the icon that opens a multi-input confirm popup. The annotated view fields are filled by
 * SettingAboutActivity_ViewBinding before initData and initView use them. The click handlers use
 * the inherited activity reference as their context. Each lifecycle override wraps its superclass
 * call in the monitoring library's begin and end calls, so the recorded timing covers the
 * framework's own work.
 */
package com.cydarex.qkvideo.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.AppUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.ui.user.UserWebViewActivity;
import com.cydarex.qkvideo.widget.MultipleInputConfirmPopupView;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import com.lxj.xpopup.XPopup;

@QAPMInstrumented
public class SettingAboutActivity extends BaseActivity {

    /**
     * Counts icon taps for the life of this activity instance and is never reset, so the popup
     * appears on tap 10, 20, 30 and so on.
     */
    private int clickCount = 0;
    private int spareCount = 0;

    @BindView(R.id.top_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView btnBack;

    //views
    @BindView(R.id.top_title_view)
    @SuppressLint("NonConstantResourceId")
    public TextView titleView;

    @BindView(R.id.setting_version_text)
    @SuppressLint("NonConstantResourceId")
    public TextView versionText;

    @BindView(R.id.setting_btn_low)
    @SuppressLint("NonConstantResourceId")
    public ViewGroup btnLow;

    @BindView(R.id.setting_btn_permission)
    @SuppressLint("NonConstantResourceId")
    public ViewGroup btnPermission;

    @BindView(R.id.ll_version)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout llVersion;

    @BindView(R.id.ll_icon)
    public LinearLayout llIcon;


    /**
     * Uses an explicit intent with no extras, so the screen needs no input from its caller.
     */
    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, SettingAboutActivity.class));
    }

    @Override
    public void initData() {
        super.initData();

        //返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler body, so the click is recorded as
                // one action around finish().
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });


        // The version name comes from the package info at run time, so it follows the build
        // without a string resource.
        versionText.setText(AppUtils.getAppVersionName());

        btnLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Opens the user licence page in the in-app web view; the last argument is the
                // page title, and the app name is passed in the query string.
                UserWebViewActivity.startActivity(activity, "https://img.video-app.example/app/privacy.html?name=星光影视(星光)", "用户许可协议");
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                UserWebViewActivity.startActivity(activity, "https://img.video-app.example/app/all-privacy.html?name=星光影视(星光)", "隐私政策");
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        //每点击图标10次 弹出多项输入确认框
        if (App.getWeakInstance().debuggable){
            llIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    clickCount++;
                    // The popup opens only when the count is a multiple of ten, for example 10 %
                    // 10 == 0 and 20 % 10 == 0; taps 11 to 19 only increase the count.
                    if(clickCount % 10 == 0 ){
                        // A new popup with this activity as its context is built on every tenth
                        // tap, so no popup instance is kept between openings.
                        new XPopup.Builder(SettingAboutActivity.this)
                                .asCustom(new MultipleInputConfirmPopupView(SettingAboutActivity.this))
                                .show();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void initView() {
        // Only the header title is set here; the listeners and texts are set up in initData.
        titleView.setText("设置");
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every id that the binding class looks up, or binding fails.
        return R.layout.activity_setting_aboutus;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the creation work falls inside the trace, and
        // the end marker follows it.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // The start is reported before the superclass runs and the end marker after it, following
        // the same pattern as the other lifecycle methods.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before the superclass call and has no end marker.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
