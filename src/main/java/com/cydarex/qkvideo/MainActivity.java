/*
 * Runs the app's main screen: a ViewPager holding four tab fragments, driven by a bottom
 * navigation bar, plus the startup work for ad settings, permissions, updates and location.
 * onCreate registers a network listener before super.onCreate, loads the cached AppConfigBean into
 * appConfig, builds the fragments, and increments and saves the launch counter. After 500 ms it
 * runs initAfterLaunch, which asks for permissions when ads are on and then checks for an update.
 * Ad-position settings from the cached or freshly fetched config are copied into the App
 * singleton. EventBus events switch tabs, toggle teen mode and swap the home icon, and a
 * permission result starts IMEI reading and location lookup. Most methods read appConfig without a
 * null check, so onCreate must set it before they run.
 */
package com.cydarex.qkvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import titan.proxy.core.ProxyManager;

import butterknife.BindView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.github.nukc.stateview.StateView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.LocationBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.UpdateBean;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.drama.DramaMainFragment;
import com.cydarex.qkvideo.ui.find.FindFragment;
import com.cydarex.qkvideo.ui.home.HomeFragment;
import com.cydarex.qkvideo.ui.update.HuaweiPermissionDialog;
import com.cydarex.qkvideo.ui.user.UserFragment;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.ui.video.player.VideoPlayerFragment;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.qw.curtain.lib.HollowInfo;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.AppConfig;
import app.model.UrlHolder;
import app.model.NameHolder;
import app.model.ToggleHolderC;
import app.model.ToggleHolderD;
import app.model.DataStub;
import app.model.EmptyHolder;
import app.api.ApiService;
import app.dialog.ConfirmDialog;
import app.dialog.UpdateDialog;
import app.net.DefaultApiObserver;
import app.util.IpLocator;
import app.util.IpSource;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.util.KeyedCipher;
import app.util.DebouncedClickListener;
import app.screenshot.ScreenshotDetector;
import app.dmp.report.DmpReporter;
import store.CacheStore;
import com.qw.curtain.lib.OnViewInTopClickListener;
import com.qw.curtain.lib.shape.Shape;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import listener.UpdateDownloadListener;

import update.UpdateAppUtils;

import model.UiConfig;

@BindEventBus
@QAPMInstrumented
public class MainActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, BaseMainFragment.OnBackToFirstListener, EasyPermissions.PermissionCallbacks {
    /**
     * Its menu item ids are mapped to pager positions in onNavigationItemSelected, so selecting an
     * item programmatically also moves mainVp.
     */
    @BindView(R.id.main_bottom_view)
    @SuppressLint("NonConstantResourceId")
    public BottomNavigationView mainBottomView;
    @BindView(R.id.main_vp)
    public ViewPager mainVp;
    /**
     * Shortcut icon that reopens the video being cast; onResume shows it only while
     * VideoPlayerFragment.castingAlbumId is non-empty.
     */
    @BindView(R.id.image_scan_screen)
    public ImageView imageScanScreen;
    private UpdateAppUtils updateAppUtils;
    private String updateDir;

    //tab按顺序对应BottomNavigationView menu中的顺序
    public enum TAB_KEY {
        /**
         * Each value is an index into both the fragments array and mainVp, and the indexes do not
         * follow declaration order: HOME 0, INSTANT 1, RANK 2, USER 3.
         */
        HOME(0),
        RANK(2),
        INSTANT(1),
        USER(3);

        /**
         * Read directly as an array and pager index throughout the activity, so changing a value
         * moves that tab's fragment to another page.
         */
        private final int value;

        private TAB_KEY(int value) {
            this.value = value;
        }
    }

    /**
     * Set from CacheStore in onCreate and shared by the update, permission and teen-mode code.
     * loadAppConfig overwrites a few fields on it and saves it back.
     */
    private AppConfigBean appConfig;
    //首页按钮是否显示为回到顶部
    private boolean backTopShown;
    //选中的tab
    private int selectedItemId;

    /**
     * Opens the main screen with a plain intent that carries no extras.
     */
    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }


    /**
     * Kept so onDestroy can remove the same instance from FSNetMonitor.
     */
    private FSNetObserver netObserver;

    /**
     * Assigned inline while registering in onCreate, and kept so onDestroy can unregister that
     * exact listener.
     */
    private NetworkUtils.OnNetworkStatusChangedListener networkStatusListener;

    /**
     * Requested together under request code 100, both from the permission flow and from the popup
     * button in showPermissionPopup.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Filled by initFragments and shared with MainPagerAdapter as the same array reference, so
     * index i is both pager page i and TAB_KEY value i.
     */
    private final SupportFragment[] fragments = new SupportFragment[4];
    public long lastClickTime = 0;
    public long lastBackTime = 0;


    /**
     * Serves fragments that already exist instead of creating them. setFragments must be called
     * before the adapter is attached, because getCount and getItem read the array directly.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        private SupportFragment[] fragments;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(SupportFragment[] fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // Because the page count is the array length, the pager always has four pages even
            // when teen mode hides two menu items.
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is already attached for the
            // position, so returning the stored instance keeps one fragment per tab.
            return fragments[position];
        }
    }

    /**
     * Sticky, so a Class event posted before this activity registered is still delivered once it
     * registers. Any posted Class object triggers it. Selecting the home item also fires
     * onNavigationItemSelected, which moves the pager to page 0.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenHomeEvent(Class eventClass) {
        showHideFragment(fragments[TAB_KEY.HOME.value]);
        mainBottomView.setSelectedItemId(R.id.nav_main_home);
    }

    /**
     * Reports the key press to QAPM and then falls through to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a one-off guide overlay that cuts a circular hole around the instant tab. Tapping the
     * content area only closes the guide; tapping the find area or the guide image closes it and
     * switches to the instant tab.
     */
    private void navigateToInstant() {
        View navInstant = this.findViewById(R.id.nav_main_instant);
        new com.qw.curtain.lib.Curtain(this)
                .withShape(navInstant, new Shape() {
                    @Override
                    public void drawShape(Canvas canvas, Paint paint, HollowInfo hollowInfo) {
                        // The centre is the target's bound plus half its size, and the radius is
                        // half its height. For example, a 120×96 view at left 240 and top 1800
                        // gives centre (300, 1848) and radius 48.
                        canvas.drawCircle(
                                hollowInfo.targetBound.left + navInstant.getWidth() / 2f,
                                hollowInfo.targetBound.top + navInstant.getHeight() / 2f,
                                navInstant.getHeight() / 2f, paint);
                    }
                })
                .setTopView(R.layout.view_guide_find)
                .addOnTopViewClickListener(R.id.content, new OnViewInTopClickListener<com.qw.curtain.lib.IGuide>() {
                    @Override
                    public void onClick(View view, com.qw.curtain.lib.IGuide controller) {
                        controller.dismissGuide();
                    }
                })
                .addOnTopViewClickListener(R.id.find_click_area, new OnViewInTopClickListener<com.qw.curtain.lib.IGuide>() {
                    @Override
                    public void onClick(View view, com.qw.curtain.lib.IGuide controller) {
                        controller.dismissGuide();
                        selectInstantTab();

                    }
                })
                .addOnTopViewClickListener(R.id.image_guide, new OnViewInTopClickListener<com.qw.curtain.lib.IGuide>() {
                    @Override
                    public void onClick(View view, com.qw.curtain.lib.IGuide controller) {
                        controller.dismissGuide();
                        selectInstantTab();
                    }
                })
                .show();
    }

    /**
     * Runs 500 ms after onCreate. The permission request comes first and the update check second,
     * so both can show dialogs on the same launch.
     */
    private void initAfterLaunch() {
        showAdPermissionDialog();
        //检测是否有更新
        checkAppUpdate();
    }

    /**
     * Called only from onConnected when no config is cached. It takes any cached config first,
     * then requests the boot config for the channel: uid when it is non-empty, otherwise
     * AppConfig.DEFAULT_CHANNEL. It relies on appConfig already holding a config object, because
     * the success path mutates it rather than replacing it.
     */
    private void loadAppConfig() {
        ApiService service = HttpUtils.INSTANCE.createByGson(ApiService.class);
        AppConfigBean cachedConfig = CacheStore.getInstance().getAppConfig("");
        if (cachedConfig != null) {
            appConfig = cachedConfig;
        }
        // Tying the call to ActivityLifeCycleEvent.DESTROY through lifecycleSubject ends the
        // request when the activity is destroyed, so callbacks do not reach a dead screen.
        HttpUtils.INSTANCE.toSubscribe(service.getBootConfig(App.getWeakInstance().uid.isEmpty() ? AppConfig.DEFAULT_CHANNEL : App.getWeakInstance().uid), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<AppConfigBean>>() {
            @Override
            public void onStart(Disposable disposable) {
                // Disposes any earlier boot-config subscription before tracking the new one, so
                // only the newest request can deliver a result.
                if (null != subscription && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = disposable;
                addDisposable(subscription);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }

            @Override
            public void onSuccess(ResponseBean<AppConfigBean> response) {
                Log.e(tag, "getBoot:" + System.currentTimeMillis());
                // Copies only the ad, web and titan fields from the response. Locally kept fields
                // such as the launch count and permission timestamps survive the save below.
                if (response.isSuccessful()) {
                    appConfig.setAdSwitch(response.getData().getAdSwitch());
                    appConfig.setFengxingAuthCode(response.getData().getFengxingAuthCode());
                    appConfig.setWebSwitch(response.getData().getWebSwitch());
                    appConfig.setAdBoot(response.getData().getAdBoot());
                    appConfig.setTitanSwitch(response.getData().getTitanSwitch());
                    // User status comes from the cached config's user type, while user level is
                    // taken from the response's web switch.
                    App.getWeakInstance().setUserStatus(appConfig.getUserType());
                    App.getWeakInstance().setUserLevel(response.getData().getWebSwitch());
                    CacheStore.getInstance().saveAppConfig(appConfig);
                    // Ad placement settings are pushed into App only when the switch is 1;
                    // otherwise the App keeps whatever values it already had.
                    if (appConfig.getAdSwitch() == 1) {
                        List<AdPositionBean.ListBean> list = appConfig.getAdBoot();
                        Map<String, Integer> settingsMap = new HashMap<>();
                        // Maps each position name to its state. If a position appears twice, the
                        // later entry overwrites the earlier one in the HashMap. Banner, launch
                        // and dj-reward entries also push their extra values into App and
                        // DramaApiDetailActivity.
                        for (AdPositionBean.ListBean bean : list) {
                            settingsMap.put(bean.getPosition(), bean.getState());
                            if ("banner".equals(bean.getPosition())) {
                                App.getWeakInstance().setPageIndex(bean.getAdLocation());
                                App.getWeakInstance().setSortType(bean.getAdInterval());
                            }
                            if ("launch".equals(bean.getPosition())) {
                                //开屏广告等待时长
                                App.getWeakInstance().setSplashInterval(bean.getWaitTime());
                                //开屏广告预加载时长
                                App.getWeakInstance().setBufferSize(bean.getRequestTime());
                            }
                            if ("dj-reward".equals(bean.getPosition())) {
                                //短剧免多少集后开始看激励广告
                                DramaApiDetailActivity.Companion.setFreeSetCount(bean.getEpiStart());
                                //看多少集广告解锁下一集
                                DramaApiDetailActivity.Companion.setAdUnlockCount(bean.getEpiUnlock());
                            }
                        }
                        App.getWeakInstance().setSettingsMap(settingsMap);
                    }
                }
            }
        });
    }

    /**
     * For state 1 the dialog is limited to once per calendar day through the "updateDate"
     * preference; any other state always shows it. For example, state 1 shown at 09:00 returns
     * early at 15:00 the same day and shows again the next day.
     */
    private void showUpdateDialog(UpdateBean updateBean) {
        if (updateBean.getState() == 1) {
            if (TimeUtils.isToday(SPUtils.getInstance().getLong("updateDate"))) {
                LogUtil.logErrorAlways(tag, "isToday");
                return;
            }
        }
        new UpdateDialog(this, R.style.update_style, updateBean).show();
        // The timestamp is written after showing, so the daily limit counts from the most recent
        // display.
        SPUtils.getInstance().put("updateDate", System.currentTimeMillis());
    }

    /**
     * Setting the selected id triggers onNavigationItemSelected, which moves the pager to the
     * instant page.
     */
    private void selectInstantTab() {
        mainBottomView.setSelectedItemId(R.id.nav_main_instant);
    }

    /**
     * Configures the update download with a custom dialog layout and starts it. A state other than
     * -1 or 1 leaves the default force flag and UI layout.
     */
    private void startAppUpdate(UpdateBean updateBean) {
        model.UpdateConfig downloadBuilder = new model.UpdateConfig();
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("CUSTOM");
        // A state of -1 passes true to setForce, and state 1 passes false. State 1 also returns before
        // downloading if an update was already handled today.
        if (updateBean.getState() == -1) {
            downloadBuilder.setForce(true);
            uiConfig.setCustomLayoutId(R.layout.dialog_update);
        } else if (updateBean.getState() == 1) {
            downloadBuilder.setForce(false);
            //弹窗自定义布局
            uiConfig.setCustomLayoutId(R.layout.dialog_update);
            if (TimeUtils.isToday(SPUtils.getInstance().getLong("updateDate"))) {
                return;
            }
        }

        // The download folder is "update" under the external storage root.
        updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update";
        String fileName = "update" + updateBean.getNewVersion() + System.currentTimeMillis();

        updateAppUtils = UpdateAppUtils
                .getInstance()
                .uiConfig(uiConfig)
                .updateConfig(downloadBuilder)
                .apkUrl(updateBean.getUrl())
                .updateTitle("版本升级")
                .updateContent(updateBean.getText())
                .setUpdateDownloadListener(
                        new UpdateDownloadListener() {
                            @Override
                            public void onDownload(int progress) {
                                LogUtil.logError(tag, "UpdateDownloadListener onDownload:" + progress);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                LogUtil.logError(tag, "UpdateDownloadListener onError");
                            }

                            @Override
                            public void onFinish() {
                                LogUtil.logError(tag, "UpdateDownloadListener onFinish");

                            }

                            @Override
                            public void onStart() {
                                LogUtil.logError(tag, "UpdateDownloadListener onStart");
                            }
                        }
                );

        updateAppUtils.update();
        // Recorded after the download has started, which the state-1 daily check above reads on
        // the next call.
        SPUtils.getInstance().put("updateDate", System.currentTimeMillis());
    }

    /**
     * A true argument means teen mode is on: it hides the instant and rank menu items and their
     * fragments, and false shows them again. Fragments that are still null are skipped. Both
     * branches commit one transaction, which the FragmentManager applies asynchronously.
     */
    private void setTeenModeTabs(boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SupportFragment instant = fragments[TAB_KEY.INSTANT.value];
        SupportFragment rank = fragments[TAB_KEY.RANK.value];
        if (show) {
            mainBottomView.getMenu().findItem(R.id.nav_main_instant).setVisible(false);
            mainBottomView.getMenu().findItem(R.id.nav_main_rank).setVisible(false);
            if (null != rank)
                transaction.hide(rank);
            if (null != instant)
                transaction.hide(instant);
            transaction.commit();
        } else {
            mainBottomView.getMenu().findItem(R.id.nav_main_instant).setVisible(true);
            mainBottomView.getMenu().findItem(R.id.nav_main_rank).setVisible(true);
            if (null != rank)
                transaction.show(rank);
            if (null != instant)
                transaction.show(instant);
            transaction.commit();
        }
    }

    /**
     * Applies a teen-mode change posted elsewhere, on the main thread, because it touches the menu
     * and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTeenMode(ToggleHolderD event) {
        setTeenModeTabs(event.getEnabled());
    }

    /**
     * Home posts this toggle to switch its tab between the normal icon and the back-to-top icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBackTopIconEvent(ToggleHolderC event) {
        setBackTopShown(event.getEnabled());
    }

    /**
     * The early return skips menu work when the state is unchanged. The reselect handler in
     * initView reads backTopShown to decide between scrolling home to the top and switching pages.
     */
    private void setBackTopShown(boolean show) {
        if (backTopShown == show) {
            return;
        }
        backTopShown = show;

        if (show) {
            mainBottomView.getMenu().findItem(R.id.nav_main_home).setIcon(R.drawable.ic_back_top);
            mainBottomView.getMenu().findItem(R.id.nav_main_home).setTitle("顶部");
        } else {
            mainBottomView.getMenu().findItem(R.id.nav_main_home).setIcon(R.drawable.icon_main_home);
            mainBottomView.getMenu().findItem(R.id.nav_main_home).setTitle("首页");
        }
    }

    /**
     * True only when every listed permission is granted, so a single missing one makes the request
     * flows run.
     */
    public static boolean hasPermissions(Activity context, String[] permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Compares the installed version name with the server's newVersion. Only a negative
     * compareVersion result, where the installed version is lower, leads to showUpdateDialog.
     * Request failures are left to DefaultApiObserver's default handling.
     */
    private void checkAppUpdate() {
        String versionName = AppUtils.getAppVersionName();
        LogUtil.logErrorAlways(tag, "versionName:" + versionName);
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).checkUpdate(),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<ResponseBean<UpdateBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<UpdateBean> response) {
                        if (response.isSuccessful()) {
                            LogUtil.logErrorAlways(tag, "response.isSuccessful");
                            UpdateBean updateBean = response.getData();
                            String dstVersionName = updateBean.getNewVersion();
                            int result = MediaUtils.getInstance().compareVersion(versionName, dstVersionName);
                            if (result < 0) {
                                LogUtil.logErrorAlways(tag, "compareVersion");
                                //检测到有新版本 弹出更新提示框
                                showUpdateDialog(updateBean);
                            }
                        }
                    }

                });
    }

    // 消费底部导航各tab的长按事件，不弹出长按提示
    public static void setupTabLongClick(BottomNavigationView bottomNavigationView, List<Integer> tabItemIdList) {
        // Assumes the bar's first child is the menu view, whose i-th child is the item view for
        // tabItemIdList.get(i). The list order must therefore match the menu order, or
        // findViewById can return null for that item.
        ViewGroup[] viewGroups = new ViewGroup[]{(ViewGroup) bottomNavigationView.getChildAt(0)};
        for (int i = 0; i < tabItemIdList.size(); i++) {
            viewGroups[0].getChildAt(i).findViewById(tabItemIdList.get(i)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    QAPMActionInstrumentation.onLongClickEventEnter(view, this);
                    QAPMActionInstrumentation.onLongClickEventExit();
                    // Returning true consumes the long press, so the default long-press hint is
                    // not shown.
                    return true;
                }
            });
        }
    }

    /**
     * When home is already the current page, the back action goes to the home fragment; otherwise
     * it selects the home tab, which moves the pager there.
     */
    @Override
    public void onBackToFirst() {
        if (0 == mainVp.getCurrentItem()) {
            fragments[TAB_KEY.HOME.value].onBackPressedSupport();
        } else {
            mainBottomView.setSelectedItemId(R.id.nav_main_home);
        }
    }

    /**
     * Only logs the info.
     */
    public void showIpToast(String info) {
        LogUtil.logError(tag, "ip::" + info);
    }

    /**
     * Left empty; the work done after a grant happens directly in onRequestPermissionsResult
     * before EasyPermissions forwards here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Does nothing when every permission in perms is already granted. The "vivo" channel shows a
     * delayed popup on the first launch and for the rest of the install day, and after that it
     * makes at most one system request per day. Other channels make a system request on the first
     * launch, then show a confirm dialog at most once a day, but always on launch 2. For example,
     * on a non-vivo channel, launch 2 shows the dialog even if it appeared earlier today, while
     * launch 3 on the same day skips it.
     */
    public void requestPermissionsWithRationale(final Activity context, final String rationale, final int code, final String[] perms, AppConfigBean configBean) {
        if (!hasPermissions(context, perms)) {
            if ("vivo".equals(App.getWeakInstance().uid.isEmpty() ? AppConfig.DEFAULT_CHANNEL : App.getWeakInstance().uid)) {
                if (configBean.getLaunchTime() == 1) {
                    showPopupDelayed("为提升您的观看体验，请开启相关权限");
                    // The first launch records the install time, which the later "isToday" check
                    // uses to keep showing the popup throughout the install day.
                    configBean.setInstallTime(System.currentTimeMillis());
                    configBean.setMainPermissionTime(System.currentTimeMillis());
                    CacheStore.getInstance().saveAppConfig(configBean);
                } else {
                    if (TimeUtils.isToday(configBean.getInstallTime())) {
                        showPopupDelayed("为提升您的观看体验，请开启相关权限");
                        configBean.setMainPermissionTime(System.currentTimeMillis());
                        CacheStore.getInstance().saveAppConfig(configBean);
                    } else {
                        if (!TimeUtils.isToday(configBean.getMainPermissionTime())) {
                            ActivityCompat.requestPermissions(this, perms, code);
                            configBean.setMainPermissionTime(System.currentTimeMillis());
                            CacheStore.getInstance().saveAppConfig(configBean);
                        }
                    }
                }
            } else {
                if (configBean.getLaunchTime() == 1) {
                    ActivityCompat.requestPermissions(this, perms, code);
                    CacheStore.getInstance().saveAppConfig(configBean);
                } else {
                    // 缺少权限时, 进入权限配置页面
                    ConfirmDialog dialog = new ConfirmDialog(this, rationale);
                    dialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // A true rationale result for coarse location means the system dialog
                            // can still appear, so permissions are requested again. A false
                            // result, which happens when it was never asked or the user chose not
                            // to be asked again, opens this app's system settings page instead.
                            boolean accessCoarseLocation =
                                    ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (accessCoarseLocation) {
                                ActivityCompat.requestPermissions(MainActivity.this, perms, code);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                MainActivity.this.startActivity(intent);
                            }

                        }
                    });
                    // The timestamp is saved only when the dialog is actually shown, so the
                    // once-a-day limit counts real displays.
                    if (!TimeUtils.isToday(configBean.getMainPermissionTime()) || configBean.getLaunchTime() == 2) {
                        dialog.show();
                        configBean.setMainPermissionTime(System.currentTimeMillis());
                        CacheStore.getInstance().saveAppConfig(configBean);
                    }
                }
            }
        }
    }

    /**
     * Same confirm-dialog flow as above, without the channel or launch-count branches. It is
     * limited to once per day through its own ticketPermissionTime, separate from the main
     * permission timestamp.
     */
    public void requestTicketPermission(final Activity context, final String rationale, final int code, final String[] perms, AppConfigBean configBean) {
        if (!hasPermissions(context, perms)) {
            // 缺少权限时, 进入权限配置页面
            ConfirmDialog dialog = new ConfirmDialog(this, rationale);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    boolean accessCoarseLocation =
                            ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (accessCoarseLocation) {
                        ActivityCompat.requestPermissions(MainActivity.this, perms, code);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        MainActivity.this.startActivity(intent);
                    }

                }
            });
            if (!TimeUtils.isToday(configBean.getTicketPermissionTime())) {
                dialog.show();
                configBean.setTicketPermissionTime(System.currentTimeMillis());
                CacheStore.getInstance().saveAppConfig(configBean);
            }
        }
    }

    /**
     * Package names that checkInstalledApps compares against the installed package list.
     */
    private String[] packageNamesToCheck = {"com.unitrust.tsa", "com.ifeimo.qzzj", "com.renkemakingcalls"};

    /**
     * Scans every installed package and sets player type 1 when any of them equals a listed name.
     * The break only leaves the inner loop, so the scan goes on, and a later match simply sets the
     * same value again. onCreate calls it only when ads are on, inside a try that swallows
     * failures.
     */
    private void checkInstalledApps() {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        LogUtil.logError("AppInfo", "App Name: " + "1");
        for (PackageInfo packageInfo : packageInfos) {
            String packageName = packageInfo.packageName;

            for (String packageNameToCheck : packageNamesToCheck) {
                if (packageNameToCheck.equals(packageName)) {
                    App.getWeakInstance().setPlayerType(1);
                    break;
                }
            }
        }
        LogUtil.logError("AppInfo", "App Name: " + "2");
    }

    /**
     * Runs only when the ad switch is 1, with request code 100, which showPermissionPopup's button
     * reuses.
     */
    private void showAdPermissionDialog() {
        if (appConfig.getAdSwitch() == 1) {
            requestPermissionsWithRationale(this, "恭喜您获得了电影票优惠特权，授权位置权限即可享受，快去授权吧~", 100, permissions, appConfig);
        }
    }

    /**
     * Initialises the FS player right away if it is not ready. The observer retries that
     * initialisation whenever the network becomes available while the player is still not ready,
     * so a start while offline recovers later.
     */
    private void registerScreenAndNetReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        if (!App.getWeakInstance().fsPlayerReady) {
            App.getWeakInstance().initFsPlayer();
        }
        netObserver = new FSNetObserver() {

            @Override
            public void notify(NetAction netAction) {
                if (netAction.isAvailable() && !App.getWeakInstance().fsPlayerReady) {
                    App.getWeakInstance().initFsPlayer();
                }
            }
        };

        FSNetMonitor.getInstance().addObserver(netObserver);
    }

    /**
     * After the activity is recreated, the fragments still held by the FragmentManager are found
     * by class and reused, so no duplicate fragments are created. On a fresh start new instances
     * are made. The HomeFragment lookup decides which path all four tabs take.
     */
    private void initFragments() {
        SupportFragment homeFragment = findFragment(HomeFragment.class);
        if (homeFragment == null) {
            fragments[TAB_KEY.HOME.value] = HomeFragment.newInstance();
            fragments[TAB_KEY.RANK.value] = FindFragment.newInstance();
            fragments[TAB_KEY.INSTANT.value] = DramaMainFragment.newInstance();
            fragments[TAB_KEY.USER.value] = UserFragment.newInstance();
        } else {
            fragments[TAB_KEY.HOME.value] = homeFragment;
            fragments[TAB_KEY.RANK.value] = findFragment(FindFragment.class);
            fragments[TAB_KEY.INSTANT.value] = findFragment(DramaMainFragment.class);
            fragments[TAB_KEY.USER.value] = findFragment(UserFragment.class);
        }
        // With a limit of 3, the current page plus three neighbours stay alive, which covers all
        // four tabs, so none is destroyed when switching.
        mainVp.setOffscreenPageLimit(3);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mainVp.setPageTransformer(false, null);
        mainVp.setAdapter(adapter);
    }

    /**
     * Posting on the bottom bar delays the popup by 2 s, and the bottom bar's view holds the
     * pending task.
     */
    private void showPopupDelayed(String msg) {
        mainBottomView.postDelayed(() -> showPermissionPopup(msg), 2000);
    }

    /**
     * Shows a bottom, click-through popup with no shadow, so the screen behind it stays usable. It
     * closes by itself after 10 s, on an outside touch or on back. offsetY is the screen height
     * minus 130dp: on a 2400 px screen at density 3 this gives 2400 − 390 = 2010 px.
     */
    private void showPermissionPopup(String msg) {
        new com.lxj.xpopup.XPopup.Builder(this).setPopupCallback(new com.lxj.xpopup.interfaces.XPopupCallback() {
            @Override
            public void onCreated(BasePopupView popupView) {
            }

            @Override
            public void onShow(BasePopupView popupView) {
                if (mainBottomView != null) {
                    mainBottomView.postDelayed(() -> {
                        popupView.dismiss();
                    }, 10 * 1000);
                }
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Returning false leaves back handling to the popup's own dismissOnBackPressed
                // setting.
                return false;
            }

            @Override
            public void onDrag(BasePopupView popupView, int position, float positionOffset, boolean optimizeDx) {
            }

            @Override
            public void beforeShow(BasePopupView popupView) {
            }

            @Override
            public void onDismiss(BasePopupView popupView) {
            }

            @Override
            public void onKeyBoardStateChanged(BasePopupView popupView, int newState) {
            }

            @Override
            public void beforeDismiss(BasePopupView popupView) {
            }

            @Override
            public void onClickOutside(BasePopupView popupView) {
            }
        })
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .isClickThrough(true)
                .offsetY(ScreenUtils.getScreenHeight() - MediaUtils.dp2px(130, this))
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .isDestroyOnDismiss(true)
                .isCenterHorizontal(true)
                .asCustom(new HuaweiPermissionDialog(this, msg,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                QAPMActionInstrumentation.onClickEventEnter(view, this);
                                // Requests the same permission set with code 100, so the result
                                // goes through onRequestPermissionsResult like the other requests.
                                ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                                QAPMActionInstrumentation.onClickEventExit();
                            }
                        }))
                .show();
    }

    @SuppressLint("NonConstantResourceId")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every path calls onMenuItemClickExit before returning, so each QAPM enter is paired with
        // an exit.
        QAPMActionInstrumentation.onMenuItemClickEnter(item, this);
        // Records the chosen tab id before the switch.
        selectedItemId = item.getItemId();
        switch (item.getItemId()) {
            case R.id.nav_main_home:
                // false disables the page animation, so the tab change jumps straight to the page.
                mainVp.setCurrentItem(TAB_KEY.HOME.value, false);
                QAPMActionInstrumentation.onMenuItemClickExit();
                return true;
            case R.id.nav_main_rank:
                mainVp.setCurrentItem(TAB_KEY.RANK.value, false);
                QAPMActionInstrumentation.onMenuItemClickExit();
                return true;
            case R.id.nav_main_instant:
                mainVp.setCurrentItem(TAB_KEY.INSTANT.value, false);
                QAPMActionInstrumentation.onMenuItemClickExit();
                return true;

            case R.id.nav_main_user:
                //选中我的页面
                mainVp.setCurrentItem(TAB_KEY.USER.value, false);
                QAPMActionInstrumentation.onMenuItemClickExit();
                return true;
        }
        QAPMActionInstrumentation.onMenuItemClickExit();
        // Unknown item ids return false, which leaves the bar's selection unchanged.
        return false;
    }


    /**
     * Undoes the registrations made in onCreate. The screenshot detector is unregistered only when
     * launchTime is 1, matching the condition under which onCreate registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netObserver != null)
            FSNetMonitor.getInstance().delObserver(netObserver);
        if (networkStatusListener != null)
            NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusListener);
        ProxyManager.release();
        if (appConfig.getLaunchTime() == 1) {
            ScreenshotDetector.unregister();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        LogUtil.logError(tag, "adState: Main onCreate");
        // This listener is registered before super.onCreate, so it can fire at any time after
        // this.
        NetworkUtils.registerNetworkStatusChangedListener(networkStatusListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {

            }

            // With a cached config and the ad switch at 1, it re-applies the same per-position ad
            // settings that loadAppConfig applies. Without a cached config it fetches one instead.
            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                AppConfigBean cachedConfig = CacheStore.getInstance().getAppConfig("");
                if (cachedConfig != null) {
                    if (cachedConfig.getAdSwitch() == 1) {
                        List<AdPositionBean.ListBean> list = cachedConfig.getAdBoot();
                        Map<String, Integer> settingsMap = new HashMap<>();
                        for (AdPositionBean.ListBean bean : list) {
                            settingsMap.put(bean.getPosition(), bean.getState());
                            if ("banner".equals(bean.getPosition())) {
                                App.getWeakInstance().setPageIndex(bean.getAdLocation());
                                App.getWeakInstance().setSortType(bean.getAdInterval());
                            }
                            if ("launch".equals(bean.getPosition())) {
                                //开屏广告等待时长
                                App.getWeakInstance().setSplashInterval(bean.getWaitTime());
                                //开屏广告预加载时长
                                App.getWeakInstance().setBufferSize(bean.getRequestTime());
                            }

                            if ("dj-reward".equals(bean.getPosition())) {
                                //短剧免多少集后开始看激励广告
                                DramaApiDetailActivity.Companion.setFreeSetCount(bean.getEpiStart());
                                //看多少集广告解锁下一集
                                DramaApiDetailActivity.Companion.setAdUnlockCount(bean.getEpiUnlock());
                            }
                        }
                        App.getWeakInstance().setSettingsMap(settingsMap);

                    }
                } else {
                    //没有缓存的配置时重新请求
                    loadAppConfig();
                }
            }
        });
        super.onCreate(savedInstanceState);
        // The proxy is configured before it is initialised; onDestroy releases it.
        ProxyManager.setAppId(1667428055);
        ProxyManager.setPort(11941);
        ProxyManager.init(getApplication());
        // Later startup steps call methods on this config without a null check, so a cached config
        // must exist at this point.
        appConfig = CacheStore.getInstance().getAppConfig("");
        initFragments();
        // This order matches the menu's child order, which setupTabLongClick relies on when
        // pairing each index with an item view.
        List<Integer> tabItemIdList = new ArrayList<>();
        tabItemIdList.add(R.id.nav_main_home);
        tabItemIdList.add(R.id.nav_main_instant);
        tabItemIdList.add(R.id.nav_main_rank);
        tabItemIdList.add(R.id.nav_main_user);
        setupTabLongClick(mainBottomView, tabItemIdList);
        // The installed-package scan runs only when ads are on, and any exception is printed and
        // ignored so startup continues.
        if (appConfig.getAdSwitch() == 1) {
            try {
                checkInstalledApps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The increment is saved to the cache right away. With a stored count of 0, this start
        // sees launchTime 1.
        appConfig.setLaunchTime(appConfig.getLaunchTime() + 1);
        CacheStore.getInstance().saveAppConfig(appConfig);
        //延迟弹出权限提示并检测更新
        mainBottomView.postDelayed(() -> {
            initAfterLaunch();
        }, 500);
        // Both first-launch-only steps read the just-incremented count, so they run on exactly one
        // start: when the stored count was 0.
        if (appConfig.getLaunchTime() == 1) {
            ScreenshotDetector.register(MainActivity.this);
        }
        if (appConfig.getLaunchTime() == 1) {
            // The drama history is cleared only if the DJX SDK started successfully. Both
            // callbacks are empty, so the result is ignored.
            if (DJXSdk.isStartSuccess()) {
                DJXSdk.service().clearDramaHistory(new IDJXService.IDJXDramaCallback() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(List<? extends DJXDrama> arrayList, Map<String, Object> extraInfo) {

                    }
                });
            }
        }
        // 监听ViewPager页面切换事件
        mainVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                // The instant page drops SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives light
                // status-bar icons. Every other page keeps the flag, which gives dark icons. Both
                // keep the layout under the status bar.
                if (position == TAB_KEY.INSTANT.value) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                QAPMActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The debounced listener opens the video currently being cast, tagged with the "首页"
        // referrer.
        imageScanScreen.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                AlbumModel model = new AlbumModel();
                model.setAlbumId(VideoPlayerFragment.castingAlbumId);
                model.setmRefer("首页");
                VideoActivity.showLaunch(MainActivity.this, model);
            }
        });

        // Applies the stored teen-mode flag at startup, since the toggle event only covers changes
        // made while the activity runs.
        setTeenModeTabs(appConfig.isTeenMode());
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void initView() {
        // Passing null turns off tinting, so the menu icons show their own drawable colours.
        mainBottomView.setItemIconTintList(null);
        String channel = App.getWeakInstance().uid.isEmpty() ? AppConfig.DEFAULT_CHANNEL : App.getWeakInstance().uid;
        AppConfigBean configBean = CacheStore.getInstance().getAppConfig("");
        // On the "huawei" channel with ads off, the instant tab is hidden.
        if (Objects.equals(channel, "huawei") && configBean.getAdSwitch() != 1) {
            mainBottomView.getMenu().findItem(R.id.nav_main_instant).setVisible(false);
        }
        mainBottomView.setOnNavigationItemSelectedListener(this);
        // The transparent status-bar colour and light status bar need API 23, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getColor(R.color.transparent));
        }
        mainBottomView.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                // Reselecting home while on page 0 with the back-to-top icon showing posts
                // DataStub and restores the normal icon. In every other case it just moves the
                // pager to home.
                if (item.getItemId() == R.id.nav_main_home) {
                    int currentItem = mainVp.getCurrentItem();
                    TAB_KEY key = TAB_KEY.HOME;
                    //已在首页且显示回到顶部时，通知首页回到顶部
                    if (currentItem == key.value && backTopShown) {
                        EventBus.getDefault().post(new DataStub());
                        setBackTopShown(false);
                    } else {
                        mainVp.setCurrentItem(key.value, false);
                    }
                }
            }
        });
        // Customises the error view each time it is inflated: the back button is hidden, and retry
        // checks the network first.
        stateView.setOnInflateListener(new StateView.OnInflateListener() {
            @Override
            public void onInflate(int viewType, @NonNull View view) {
                view.findViewById(R.id.image_back).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        // Network type 0 keeps the empty view. Any other value shows the content
                        // and asks HomeFragment to reload, which assumes the home slot holds a
                        // HomeFragment.
                        if (KeyedCipher.getNetworkType(activity) == 0) {
                            stateView.showEmpty();
                        } else {
                            stateView.showContent();
                            ((HomeFragment) fragments[TAB_KEY.HOME.value]).reloadData();
                        }
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    /**
     * The cast icon is shown again on each resume, because castingAlbumId can change while another
     * screen is in front.
     */
    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        //投屏图标
        if (VideoPlayerFragment.castingAlbumId == null ||
                VideoPlayerFragment.castingAlbumId.isEmpty()) {
            imageScanScreen.setVisibility(View.GONE);
        } else {
            imageScanScreen.setVisibility(View.VISIBLE);
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs for any request code. It reads the IMEI by reflection on getImei when
        // phone-state access is granted; any failure, such as a missing method or a denied call
        // wrapped by invoke, is printed and leaves imei unchanged.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            try {
                Class<?> tmClass = telephonyManager.getClass();
                Method getImeiMethod = tmClass.getMethod("getImei");
                String imei = (String) getImeiMethod.invoke(telephonyManager);
                App.getWeakInstance().imei = imei;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts a location lookup whenever fine location is granted. Each of the three outcomes
        // reports event 13 and releases the locator.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            IpLocator.getInstance().startLocation(getApplicationContext(), true, new IpLocator.LocationCallback() {
                @Override
                public void onLocated(LocationBean location, int type) {
                    // The old city code is captured before it is overwritten, so the comparison
                    // below can detect a change.
                    String previousCityCode = App.getWeakInstance().getCityCode();
                    App.getWeakInstance().setCityCode(location.getCityCode());
                    App.getWeakInstance().setProvince(location.getProvince());
                    App.getWeakInstance().setCity(location.getCity());
                    DmpReporter.reportLocationEvent(13, String.valueOf(location.getType()), "index", String.valueOf(type));
                    IpLocator.getInstance().release();
                    if (!Objects.equals(location.getCityCode(), previousCityCode)) {
                        // Posted sticky only when the city code actually changed, so subscribers
                        // that register later still get the city change.
                        EventBus.getDefault().postSticky(new EmptyHolder());
                    }
                    // For location type 1, the public IP is fetched on a single background thread,
                    // and the location is saved together with that IP once the fetch succeeds.
                    if (location.getType() == 1) {
                        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<String>() {
                            @Override
                            public String doInBackground() throws Throwable {
                                return IpSource.getPublicIp();
                            }

                            @Override
                            public void onSuccess(String result) {
                                location.setIp(result);
                                CacheStore.getInstance().saveLocation(location);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, int type) {
                    // The failure code is sent in the slot that onLocated uses for the location
                    // type.
                    DmpReporter.reportLocationEvent(13, String.valueOf(code), "index", String.valueOf(type));
                    IpLocator.getInstance().release();
                }

                @Override
                public void onUseRecent() {
                    // "-1" marks that a recent location was reused instead of located again.
                    DmpReporter.reportLocationEvent(13, "-1", "index", "");
                    IpLocator.getInstance().release();
                }
            });
        }
        // This is forwarded last so EasyPermissions can call onPermissionsGranted and
        // onPermissionsDenied after the work above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Each lifecycle override brackets the super call with QAPM start or stop markers, so the
        // monitor tracks this activity's state.
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Selects the rank tab and then posts the url as a sticky NameHolder, so whichever page
     * handles it gets it even if it registers after the post. It assumes the rank slot holds a
     * FindFragment whose rankViewPager already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeToRankChangeEvent(UrlHolder model) {
        mainBottomView.setSelectedItemId(R.id.nav_main_rank);
        // The rank list is the Find tab's second page (FindFragmentPagerAdapter position 1).
        ((FindFragment) fragments[TAB_KEY.RANK.value]).rankViewPager.setCurrentItem(1, false);
        EventBus.getDefault().postSticky(new NameHolder(model.url));
    }


}
