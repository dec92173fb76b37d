/*
 * Shows a privacy settings screen with one row each for the location, camera, phone and storage
 * permission groups, each with a status label and a clickable row. refreshPermission asks
 * PermissionUtils about each group, stores the answer in a boolean flag and sets the label to
 * "已开启" in gray or "去设置" in orange. initView sets the title and does the first refresh, and
 * onResume refreshes again, so the labels follow any change made while the screen was hidden. Each
 * row's click listener reads its flag and calls PermissionRequester only while that group is still
 * not granted.
 */
package com.cydarex.qkvideo.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.util.PermissionRequester;

import java.util.ArrayList;

/**
 * 权限界面，定位、相机、电话、存储情况
 */
@QAPMInstrumented
public class SettingRoleActivity extends BaseActivity {

    /**
     * These views are found by id in the activity's window by SettingRoleActivity_ViewBinding.
     * They stay public because that binder assigns them directly and nulls them again on unbind.
     */
    @BindView(R.id.setting_role_local_text)
    @SuppressLint("NonConstantResourceId")
    public TextView settingLocalText;
    @BindView(R.id.setting_role_image_text)
    @SuppressLint("NonConstantResourceId")
    public TextView settingImageText;
    @BindView(R.id.setting_role_phone_text)
    @SuppressLint("NonConstantResourceId")
    public TextView settingPhoneText;
    @BindView(R.id.setting_role_cache_text)
    @SuppressLint("NonConstantResourceId")
    public TextView settingCacheText;
    @BindView(R.id.setting_role_btn_local)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout settingBtnLocal;
    @BindView(R.id.setting_role_btn_image)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout settingBtnImage;
    @BindView(R.id.setting_role_btn_phone)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout settingBtnPhone;
    @BindView(R.id.setting_role_btn_cache)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout settingBtnCache;
    @BindView(R.id.top_btn_back)
    @SuppressLint("NonConstantResourceId")
    public ImageView settingBtnBack;
    @BindView(R.id.top_title_view)
    @SuppressLint("NonConstantResourceId")
    public TextView settingTitle;

    private final ArrayList<String> permissionList = new ArrayList<>();
    private final String[] needs = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE = 0x0001;

    /**
     * Grant flags are written only by refreshPermission and read by the row click listeners.
     * isIMEIPermGranted holds the LOCATION result, isCamerGranted holds CAMERA, isWRPermGranted
     * holds PHONE and isLocationGranted holds STORAGE. All four are false until the first refresh.
     */
    private boolean isIMEIPermGranted, isCamerGranted, isWRPermGranted, isLocationGranted;

    /**
     * 刷新权限
     */
    private void refreshPermission() {

        // For the location row, a granted group shows the gray "已开启" label; otherwise the orange
        // "去设置" label invites a tap. The flag is set in both branches, so a permission revoked in
        // the system settings turns it back to false on the next refresh.
        if (PermissionUtils.isGranted("LOCATION")) {
            isIMEIPermGranted = true;
            settingLocalText.setText("已开启");
            settingLocalText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            isIMEIPermGranted = false;
            settingLocalText.setText("去设置");
            settingLocalText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }


        // The camera row follows the same pattern, and its result goes into isCamerGranted.
        if (PermissionUtils.isGranted("CAMERA")) {
            isCamerGranted = true;
            settingImageText.setText("已开启");
            settingImageText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            isCamerGranted = false;
            settingImageText.setText("去设置");
            settingImageText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }


        // For the phone row, the result goes into isWRPermGranted, which gates the phone row's
        // click.
        if (PermissionUtils.isGranted("PHONE")) {
            isWRPermGranted = true;
            settingPhoneText.setText("已开启");
            settingPhoneText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            isWRPermGranted = false;
            settingPhoneText.setText("去设置");
            settingPhoneText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }


        // For the storage row, the result goes into isLocationGranted, which gates the storage
        // (cache) row's click.
        if (PermissionUtils.isGranted("STORAGE")) {
            isLocationGranted = true;
            settingCacheText.setText("已开启");
            settingCacheText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            isLocationGranted = false;
            settingCacheText.setText("去设置");
            settingCacheText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }

    }

    /**
     * This is the layout id for this screen. It must contain every id looked up in
     * SettingRoleActivity_ViewBinding, because each of those lookups is required.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_permission;
    }

    @Override
    public void initData() {
        // The listeners read the grant flags at click time, not when they are attached, so later
        // refreshes change what a tap does without registering the listeners again.
        super.initData();
        //跳转定位权限设置
        settingBtnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each onClick body sits between onClickEventEnter and onClickEventExit so that
                // QAPM brackets the handler; the exit call has to come after the handler's work.
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // Tapping an already granted row does nothing. Otherwise the request goes through
                // PermissionRequester with this activity, and any change is picked up by the
                // refresh in onResume when the activity is resumed.
                if (!isIMEIPermGranted) {
                    PermissionRequester.requestPermissions(SettingRoleActivity.this);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        //跳转相机权限设置
        settingBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                if (!isCamerGranted) {
                    PermissionRequester.requestPermissions(SettingRoleActivity.this);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        //跳转电话权限设置
        settingBtnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                if (!isWRPermGranted) {
                    PermissionRequester.requestPermissions(SettingRoleActivity.this);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        //跳转存储权限设置
        settingBtnCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                if (!isLocationGranted) {
                    PermissionRequester.requestPermissions(SettingRoleActivity.this);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // The back arrow finishes this activity, which returns to whichever screen started it.
        settingBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                SettingRoleActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }


    @Override
    public void initView() {
        permissionList.clear();
        settingTitle.setText("隐私设置");
        // This fills all four labels and flags for the first time.
        refreshPermission();
    }


    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, SettingRoleActivity.class));
    }

    @Override
    public void onResume() {
        // The QAPM begin marker comes before super.onResume and the end marker comes after the
        // refresh, so the measured resume includes the permission checks.
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The refresh runs after super.onResume, so a grant or revoke made in a system dialog or
        // the settings app shows up when the user comes back.
        refreshPermission();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate, so the traced creation covers the base class
        // setup.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press is reported to QAPM with the class name and is then handled as usual by
        // the base class.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart begin and end markers bracket super.onRestart.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The application state monitor is told about the start before super.onStart runs.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop, which pairs it with the activityStarted call
        // made in onStart.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
