/*
 * Runs the settings screen. It shows the combined size of the external video folder and the cache
 * folder, and the clear action empties both along with the stored favorites, history, download
 * lists and download tasks. Two switches change flags on one cached app config object and save it
 * on each change. Logout clears the token and user data in memory and in storage. The teen mode
 * switch and logout post EventBus events so that other screens can react. initView shows the
 * logout row only when a token is held.
 */
package com.cydarex.qkvideo.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.model.ToggleHolderB;
import app.model.ToggleHolderD;
import app.preload.VideoDownloadManager;
import app.util.MediaUtils;
import store.CacheStore;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("UseSwitchCompatOrMaterialCode")
@QAPMInstrumented
public class SettingActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView settingBtnBack;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView settingTitle;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_cache_clear)
    public LinearLayout settingBtnCacheClear;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_cache_clear_text)
    public TextView settingTextCacheView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_role)
    public LinearLayout settingBtnRole;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_about)
    public LinearLayout settingBtnAbout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_switch_style)
    public Switch switchContentStyle;
    @BindView(R.id.setting_btn_logout)
    public LinearLayout settingBtnLogout;
    @BindView(R.id.setting_switch_mode)
    public Switch switchTeenMode;


    /**
     * Uses an explicit intent with no extras, so callers pass only a context.
     */
    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void initData() {
        super.initData();

        //返回按钮
        settingBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });


        settingBtnRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                SettingRoleActivity.startActivity(activity);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        settingBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                SettingAboutActivity.startActivity(activity);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        //计算视频目录与缓存目录的大小
        File videoDir = App.getWeakInstance().getContext().getExternalFilesDir("video");
        // Both folders are taken once here and reused by the clear handler below, so the shown
        // size and the deletion refer to the same directories.
        File cacheDir = App.getWeakInstance().getContext().getCacheDir();

        // The size is measured once during setup on the calling thread. It is not measured again
        // on resume, and after a clear the label is only set to a fixed text.
        String fileSize = MediaUtils.formatFileSize(MediaUtils.getFolderSize(videoDir) + MediaUtils.getFolderSize(cacheDir));
        settingTextCacheView.setText(fileSize);
        settingBtnCacheClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Stored records and download tasks are cleared first and the files are deleted
                // after, so the lists do not keep entries for files that are about to be deleted.
                CacheStore.getInstance().clearFavorite();
                CacheStore.getInstance().clearPlayHistory();
                CacheStore.getInstance().clearDownloading();
                CacheStore.getInstance().clearDownloaded();
                VideoDownloadManager.getInstance().removeAllTasks();

                // deleteAllInDir removes the folder contents but keeps the folders themselves, so
                // the paths stay valid for later writes.
                FileUtils.deleteAllInDir(cacheDir);
                FileUtils.deleteAllInDir(videoDir);
                ToastUtils.showShort("已删除缓存");
                // The label is set to a fixed value instead of measuring the folders again.
                settingTextCacheView.setText("0MB");
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // One config object is shared by both switch listeners. Each save writes the whole object,
        // so changing one flag also stores the current value of the other.
        AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");

        // The stored value is applied before the listener is attached, so loading it does not
        // trigger a save.
        switchContentStyle.setChecked(appConfig.isOpenContentStyle());
        switchContentStyle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appConfig.setOpenContentStyle(isChecked);
                CacheStore.getInstance().saveAppConfig(appConfig);
            }
        });

        settingBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The in-memory token and user are cleared first. The stored token is then
                // overwritten with an empty string rather than removed, and a false login event is
                // posted before the screen finishes.
                App.getWeakInstance().setToken(null);
                App.getWeakInstance().setUserInfo(null);
                //清除缓存的用户信息
                CacheStore.getInstance().clearUserInfo();
                //删除spuntil中的token
                SPUtils.getInstance().put("token", "");
                //发送消息
                ToggleHolderB loginEvent = new ToggleHolderB(false);
                EventBus.getDefault().post(loginEvent);

                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // The order is the same as for the style switch: the state is set before the listener
        // exists, so no event or toast fires on load.
        switchTeenMode.setChecked(appConfig.isTeenMode());
        switchTeenMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appConfig.setTeenMode(isChecked);
                CacheStore.getInstance().saveAppConfig(appConfig);
                // The toast text depends on the new state. The event that follows carries the same
                // boolean to subscribers.
                if(isChecked){
                    ToastUtils.showShort("已开启青少年模式");
                }else {
                    ToastUtils.showShort("已退出青少年模式");
                }
                ToggleHolderD teenModeEvent = new ToggleHolderD(isChecked);
                EventBus.getDefault().post(teenModeEvent);
            }
        });

    }

    @Override
    public void initView() {
        settingTitle.setText("设置");
        //是否显示退出登录按钮
        if(App.getWeakInstance().hasToken()){
            settingBtnLogout.setVisibility(View.VISIBLE);
        }else {
            settingBtnLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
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
        // The start is reported before the superclass runs and the end marker after it.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
