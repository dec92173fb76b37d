/*
 * Runs the launch screen in a fixed order. initData fetches the boot config, merges it into the
 * cached app config and copies ad-position settings onto the App instance. The agreement popup
 * shows only while the agreement is unconfirmed, and then showSplash starts a skip countdown. When
 * the launch position is on, showSplash also fetches launch ad slots and hands them to the splash
 * ad provider. The countdown, the skip tap and several ad callbacks all end in goMain, whose
 * launched flag makes the hand-off to the main screen happen once.
 */
package com.cydarex.qkvideo.ui.startup;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.lxj.xpopup.XPopup;

import app.AppConfig;
import app.ad.halfnative.SplashAdProvider;
import app.analytics.EventTracker;
import app.api.ApiService;
import app.dmp.report.DmpReporter;
import app.net.DefaultApiObserver;
import app.util.MediaUtils;
import store.CacheStore;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页：用户协议、启动配置、开屏广告位与倒计时，然后进入首页
 */
public class StartupActivity extends BaseActivity {
    //开屏广告默认等待时长(毫秒)
    private static final int DEFAULT_SPLASH_INTERVAL = 3000;

    /**
     * Neither view is assigned anywhere in this class, yet showSplash and tick use both without a
     * null check, so they must be bound before the config request finishes.
     */
    public ViewGroup startFrameView;
    public TextView startTimeUp;

    /**
     * One main-looper handler carries both the countdown and the ad timeout. goMain and onDestroy
     * remove both runnables so neither fires after the screen closes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable countdown = this::tick;
    /**
     * Deadline on the uptime clock, in ms. tick measures what is left against it, so a late post
     * does not stretch the countdown and wall-clock changes do not move it.
     */
    private long splashEnd;
    /**
     * Set once by goMain. The ad-id callback also reads it, so a response that arrives after
     * leaving starts no ad.
     */
    private boolean launched;
    private SplashAdProvider splashAd;
    /**
     * Posted only in showSplashAd after splashAd is assigned, so splashAd is non-null whenever
     * this runs. onSplashAdShown and goMain remove it.
     */
    private final Runnable splashAdTimeout = () -> splashAd.fillPlaceholders();

    @Override
    public int getLayoutId() {
        return R.layout.activity_startup;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        loadAppConfig();
    }

    /**
     * Keys the request by the user id, or by the default channel when the id is empty. Every path
     * stores or keeps a cached config before calling confirmAgreement, which reads it without a
     * null check.
     */
    private void loadAppConfig() {
        ApiService service = HttpUtils.INSTANCE.createByGson(ApiService.class);
        HttpUtils.INSTANCE.toSubscribe(service.getBootConfig(App.getWeakInstance().uid.isEmpty() ? AppConfig.DEFAULT_CHANNEL : App.getWeakInstance().uid), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<AppConfigBean>>() {
            @Override
            public void onStart(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // On failure any earlier cached config is kept; an empty one is stored only when
                // none exists.
                if (CacheStore.getInstance().getAppConfig("") == null) {
                    CacheStore.getInstance().saveAppConfig(new AppConfigBean());
                }
                confirmAgreement();
            }

            @Override
            public void onSuccess(ResponseBean<AppConfigBean> response) {
                AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
                if (response.isSuccessful()) {
                    // On first run the response is stored whole. Otherwise only these five server
                    // fields overwrite the cached config, so other cached fields, such as the
                    // agreement flag read in confirmAgreement, survive.
                    if (appConfig == null) {
                        appConfig = response.getData();
                    } else {
                        appConfig.setAdSwitch(response.getData().getAdSwitch());
                        appConfig.setFengxingAuthCode(response.getData().getFengxingAuthCode());
                        appConfig.setWebSwitch(response.getData().getWebSwitch());
                        appConfig.setAdBoot(response.getData().getAdBoot());
                        appConfig.setTitanSwitch(response.getData().getTitanSwitch());
                    }
                    App.getWeakInstance().setUserStatus(appConfig.getUserType());
                    // The level comes from the response's web switch. After the merge above, the
                    // config holds that same value.
                    App.getWeakInstance().setUserLevel(response.getData().getWebSwitch());
                    CacheStore.getInstance().saveAppConfig(appConfig);
                    // Position settings are rebuilt only when ads are on and the response lists
                    // positions. Otherwise setSettingsMap is not called here.
                    if (appConfig.getAdSwitch() == 1 && appConfig.getAdBoot() != null) {
                        Map<String, Integer> settingsMap = new HashMap<>();
                        // Each position maps to its state, and a later duplicate position
                        // overwrites an earlier one. Three named positions also carry values:
                        // banner location and interval, launch wait and request times, and the
                        // drama start and unlock episode counts.
                        for (AdPositionBean.ListBean bean : appConfig.getAdBoot()) {
                            settingsMap.put(bean.getPosition(), bean.getState());
                            if ("banner".equals(bean.getPosition())) {
                                App.getWeakInstance().setPageIndex(bean.getAdLocation());
                                App.getWeakInstance().setSortType(bean.getAdInterval());
                            }
                            if ("launch".equals(bean.getPosition())) {
                                // The launch wait time becomes the interval read by showSplash,
                                // where zero or less falls back to the default.
                                App.getWeakInstance().setSplashInterval(bean.getWaitTime());
                                App.getWeakInstance().setBufferSize(bean.getRequestTime());
                            }
                            if ("dj-reward".equals(bean.getPosition())) {
                                DramaApiDetailActivity.Companion.setFreeSetCount(bean.getEpiStart());
                                DramaApiDetailActivity.Companion.setAdUnlockCount(bean.getEpiUnlock());
                            }
                        }
                        App.getWeakInstance().setSettingsMap(settingsMap);
                    }
                } else if (appConfig == null) {
                    CacheStore.getInstance().saveAppConfig(new AppConfigBean());
                }
                confirmAgreement();
            }
        });
    }

    /**
     * 首次启动先确认用户协议
     */
    private void confirmAgreement() {
        if (CacheStore.getInstance().getAppConfig("").isConfirmUserAgreement()) {
            showSplash();
            return;
        }
        // The popup cannot be closed by an outside touch or by back. Its callback goes to
        // showSplash whatever value it passes.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new StartFirstPopupView(this).setCallback(confirm -> showSplash()))
                .show();
    }

    /**
     * 开屏广告位：最多等待配置的时长，倒计时可点击跳过
     */
    private void showSplash() {
        // Example: an interval of 5000 puts the deadline 5 s from now, and 0 uses the 3000 ms
        // default. splashShowing stays true until goMain clears it.
        int interval = App.getWeakInstance().getSplashInterval();
        App.getWeakInstance().splashShowing = true;
        splashEnd = SystemClock.uptimeMillis() + (interval > 0 ? interval : DEFAULT_SPLASH_INTERVAL);
        startTimeUp.setVisibility(View.VISIBLE);
        // The first tick draws the label at once and schedules the following ticks.
        tick();
        Integer launchAd = App.getWeakInstance().getSetting("launch");
        // The ad is fetched only when ads are on and the launch position's state is 1. Otherwise
        // the countdown alone leads to the main screen.
        if (CacheStore.getInstance().getAppConfig("").getAdSwitch() == 1 && launchAd != null && launchAd == 1) {
            loadSplashAd();
        }
    }

    /**
     * 开屏广告：按"launch"广告位的配置加载，展示在startFrameView中，展示期间停止倒计时，广告结束或无广告时进入首页
     */
    private void loadSplashAd() {
        final long startTime = System.currentTimeMillis();
        // Event 0 is reported before the request, 1 on a usable response and 2 on failure. All
        // three share one start time.
        DmpReporter.reportAdEvent(0, "launch", "", new AdData(""), startTime, "", "");
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getAdIds(1, 50, "launch", ""),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<AdIdBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<AdIdBean> response) {
                        // A response that arrives after goMain ran is dropped, so no ad starts
                        // over a finishing screen.
                        if (!response.isSuccessful() || launched) {
                            return;
                        }
                        DmpReporter.reportAdEvent(1, "launch", "", new AdData(""), startTime, "", "");
                        showSplashAd(response.getData().getList(), startTime);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        DmpReporter.reportAdEvent(2, "launch", "", new AdData(""), startTime, "", "");
                        super.onFailure(e);
                    }
                });
    }

    private void showSplashAd(List<AdListBean.ListBean> list, long startTime) {
        // Slots are configured before the provider is built. If no ad has shown within the launch
        // timeout, the timeout runnable calls fillPlaceholders. The countdown keeps running until
        // an ad actually shows.
        SplashAdProvider.configure("launch", list);
        splashAd = new SplashAdProvider(this);
        splashAd.setStartTime(startTime);
        handler.postDelayed(splashAdTimeout, MediaUtils.getInstance().getAdTimeout("launch"));
        // The cast requires startFrameView to be a FrameLayout.
        splashAd.start("launch", (FrameLayout) startFrameView, false, new SplashAdProvider.SplashCallback() {
            // Every report carries the ad's own position and provider plus the start time of the
            // id request.
            private void report(int pgac, AdData data, String error) {
                DmpReporter.reportAdEvent(pgac, data.getPosition(), data.getProvider(), data, startTime, error, "");
            }

            @Override
            public void onAdShow() {
                // Both show callbacks stop the countdown and the timeout. Only onAdShow2 also
                // reports and tracks the show.
                onSplashAdShown();
            }

            @Override
            public void onAdShow2(AdData data) {
                onSplashAdShown();
                report(7, data, "");
                EventTracker.trackAdClick7(StartupActivity.this, data.getProvider(), "pic", "开屏");
            }

            @Override
            public void onAdClick2(AdData data) {
                report(8, data, "");
                EventTracker.trackAdClick8(StartupActivity.this, data.getProvider(), "pic", "开屏");
            }

            @Override
            public void onCountdownFinish(AdData data) {
                // The countdown end, readiness and any status change all leave for the main
                // screen. goMain's guard turns repeated calls into no-ops.
                report(9, data, "");
                goMain();
            }

            @Override
            public void onAdReady(AdData data) {
                goMain();
            }

            @Override
            public void onAdStatusChanged(AdData data, String s) {
                goMain();
            }

            @Override
            public void onAdListLoaded(AdData data, List<?> ads) {
                report(4, data, data.getErrorCode());
            }

            @Override
            public void onAdClose2(AdData data) {
                report(3, data, "");
            }

            @Override
            public void onAdError2(AdData data, String s) {
                report(5, data, s);
            }

            @Override
            public void onAdSkip2(AdData data) {
                report(402, data, "");
            }

            @Override
            public void onAdCached(AdData data) {
                report(401, data, "");
            }

            @Override
            public void onAdWin(AdData data) {
                report(601, data, "");
            }

            @Override
            public void onAdLoss(AdData data) {
                report(602, data, "");
            }
        });
    }

    /**
     * 开屏广告展示后由广告自己的倒计时结束启动页
     */
    private void onSplashAdShown() {
        // Once an ad shows, leaving depends on the ad callbacks. The hidden skip label can no
        // longer be tapped.
        handler.removeCallbacks(countdown);
        handler.removeCallbacks(splashAdTimeout);
        startTimeUp.setVisibility(View.GONE);
    }

    private void tick() {
        // Example: with 2300 ms left the label shows (2300+999)/1000 = 3 and the next tick comes
        // in 1000 ms. With 300 ms left it shows 1 and waits 300 ms, so the final tick lands on the
        // deadline.
        long left = splashEnd - SystemClock.uptimeMillis();
        if (left <= 0) {
            goMain();
            return;
        }
        startTimeUp.setText(getString(R.string.start_skip, (left + 999) / 1000));
        handler.postDelayed(countdown, Math.min(left, 1000));
    }

    public void timeUpOnClick() {
        goMain();
    }

    private void goMain() {
        // The countdown, the skip tap and several ad callbacks can each call this. The flag makes
        // only the first call act.
        if (launched) {
            return;
        }
        launched = true;
        handler.removeCallbacks(countdown);
        handler.removeCallbacks(splashAdTimeout);
        App.getWeakInstance().splashShowing = false;
        MainActivity.startActivity(this);
        finish();
    }

    @Override
    public void onDestroy() {
        // Removing the runnables here covers exits where goMain never ran, such as leaving while
        // the agreement popup is open.
        handler.removeCallbacks(countdown);
        handler.removeCallbacks(splashAdTimeout);
        super.onDestroy();
    }
}
