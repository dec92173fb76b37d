/*
 * Holds the app-wide state that other code reads through the static instance, and runs the startup
 * work. onCreate stores the instance first, then reads the debug flag, density and version. It
 * initializes MMKV and applies the cached app config's mock settings. It then registers the
 * lifecycle tracker, the refresh-layout defaults, the ad SDK and the network receiver, and finally
 * schedules a one-shot job whose service later calls onSetupDone. initFsPlayer sets fsPlayerReady
 * from an auth callback, and LifecycleTracker counts started activities to keep isBackground and
 * lastActivityName.
 */
package com.cydarex.qkvideo;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.UserInfoModel;
import com.cydarex.qkvideo.service.MyJobService;
import com.cydarex.qkvideo.utils.network.NetworkChangeReceiver;
import com.cydarex.qkvideo.widget.CustomFooter;
import com.cydarex.qkvideo.widget.CustomHeader;
import com.obrilor.playsdk.register.IAuthCodeGetter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import app.ad.feed.AdSdkInitializer;
import app.auth.AuthCodeFetcher;
import app.dmp.report.DmpReporter;
import app.model.CacheStub;
import app.util.LogUtil;
import store.CacheStore;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：全局状态与启动时的初始化
 */
public class App extends Application {
    private static final String TAG = "App";
    private static final int SETUP_JOB_ID = 1;

    /**
     * Set in onCreate; null until then.
     */
    public static App instance;
    /**
     * Starts as an empty reference, so getWeakInstance returns null before onCreate.
     */
    private static WeakReference<App> weakInstance = new WeakReference<>(null);

    public String uid = "";
    public String imei = "";
    public String oaid = "";
    public String mockBaseUrl = "";
    public boolean useCache;
    public boolean debuggable;
    public long startTime;
    public boolean splashShowing;
    public boolean fsPlayerReady;
    public boolean isBackground;
    public boolean showRetryToast;
    public float density;
    public List<String> historyList;
    public List<String> linkAlbumIds;
    public PlaySourceModel playSource;
    public String lastActivityName = "";

    private UserInfoModel userInfo;
    private String token = "";
    /**
     * Replaced as a whole by setSettingsMap, which stores the map it is given.
     */
    private Map<String, Integer> settingsMap = new HashMap<>();
    //城市编码，作为请求参数area
    private String cityCode = "";
    private String appVersionName = "";
    //省份
    private String province = "";
    //城市
    private String city = "";
    private double latitude;
    private double longitude;
    //首页焦点图广告的位置与间隔
    private int pageIndex;
    private int sortType;
    //开屏广告等待时长与预加载时长
    private int splashInterval;
    private int bufferSize;
    private int userStatus;
    private int userLevel;
    private int playerType;
    //调试用的接口超时
    private int selectedIndex;
    /**
     * Number of activities between onStart and onStop; zero means none is visible.
     */
    private int startedActivities;

    public static App getWeakInstance() {
        return weakInstance.get();
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so that everything reached from here on can already use getInstance.
        instance = this;
        weakInstance = new WeakReference<>(this);
        // Tests the FLAG_DEBUGGABLE bit of the installed application info, so it follows the
        // build's debuggable attribute.
        debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        density = getResources().getDisplayMetrics().density;
        appVersionName = AppUtils.getAppVersionName();
        MMKV.initialize(this);
        AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
        // With no cached config, mockBaseUrl stays empty, useCache false and selectedIndex 0. A
        // null mock URL is stored as empty, so readers need not check for null.
        if (appConfig != null) {
            mockBaseUrl = appConfig.getMockBaseUrl() == null ? "" : appConfig.getMockBaseUrl();
            useCache = appConfig.isUseCache();
            selectedIndex = appConfig.getMockTimeOut();
        }
        // Registered before any activity starts, so the count begins at zero.
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new CustomHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new CustomFooter(context));
        AdSdkInitializer.init(this);
        NetworkChangeReceiver.registerReceiver(this);
        scheduleSetupJob();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * 启动完成后由MyJobService执行一次
     */
    private void scheduleSetupJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // An override deadline of 0 lets the job run as soon as possible with no constraints.
        // Scheduling again under the same id replaces a pending job rather than adding a second
        // one.
        scheduler.schedule(new JobInfo.Builder(SETUP_JOB_ID, new ComponentName(this, MyJobService.class))
                .setOverrideDeadline(0)
                .build());
    }

    public void onSetupDone() {
        LogUtil.logInfo(TAG, "setup done");
        // 启动后上报一次用户事件（DMP user 数据，其他地方都不调用）
        DmpReporter.reportUserEvent();
    }

    /**
     * 播放SDK的鉴权码来自启动配置，拿到后播放器才可用
     */
    public void initFsPlayer() {
        // fsPlayerReady stays false until the auth code arrives; a failure sets it back to false,
        // so a later failed call undoes an earlier success.
        new AuthCodeFetcher().getAuthCode(new IAuthCodeGetter.AuthCodeCallBack() {
            @Override
            public void onSuccess(String authCode) {
                fsPlayerReady = true;
            }

            @Override
            public void onFail() {
                fsPlayerReady = false;
            }
        });
    }

    public Integer getSetting(String position) {
        // Returns null for a position the map lacks; unboxing that result into an int throws.
        return settingsMap.get(position);
    }

    public void setSettingsMap(Map<String, Integer> settingsMap) {
        this.settingsMap = settingsMap;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Null is stored as empty, which keeps getToken and hasToken free of null.
        this.token = token == null ? "" : token;
    }

    public boolean hasToken() {
        return !token.isEmpty();
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSplashInterval() {
        return splashInterval;
    }

    public void setSplashInterval(int splashInterval) {
        this.splashInterval = splashInterval;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isSplashShowing() {
        return splashShowing;
    }

    /**
     * 记录最后一个可见的页面；所有页面都不可见时应用进入后台
     */
    private class LifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // When one activity opens another, the new one starts before the old one stops. The
            // count therefore does not reach zero in between, and isBackground stays false.
            startedActivities++;
            isBackground = false;
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Set on resume, so it names the activity most recently brought to the foreground.
            lastActivityName = activity.getClass().getName();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            startedActivities--;
            // Zero only when the last visible activity stops, for example from 1 to 0 on pressing
            // Home. The app is then marked as in the background and a CacheStub event is posted.
            if (startedActivities == 0) {
                isBackground = true;
                EventBus.getDefault().post(new CacheStub());
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
