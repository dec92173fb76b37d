/*
 * Gathers device, network, screen, storage and app details through static lookups, most of which
 * catch their own errors and return a neutral value such as false, "" or -1. Several results are
 * cached in static fields: the user agent, screen size, CPU count, storage sizes and Android ID.
 * initUserAgent reads the WebView default agent and stores it in preferences under
 * mgmi_user_agent. It rebuilds this value only when the OS version recorded under
 * mgmi_system_version changes. getUserAgent then serves the in-memory value, the stored one or a
 * built Mozilla-style string, each with the app version and a yyMMdd date appended.
 */
package app.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import app.adx.AdContext;
import app.config.AdConfigStore;
import app.track.Analytics;

import com.renvivel.mgutil.SourceKitLogger;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 获取设备相关信息的工具
 */
public class DeviceUtils2 {
    private static String userAgent = null;
    private static String imei = null;

    public static int cpuCount = -1;
    public static long externalStorageSize = 0;
    private static String cachedSomething;
    private static String cachedValue;

    public static boolean isAdbEnabled() {
        boolean result = false;
        try {
            // 读取ADB是否打开状态
            ContentResolver cv = AdContext.getContext().getContentResolver();
            // Any positive value counts as enabled; a missing setting reads as the default 0.
            if (Settings.Secure.getInt(cv, Settings.Secure.ADB_ENABLED, 0) > 0) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Return the network operator (MCC+MNC).
     *
     * @param context Context
     * @return the network operator, or an empty string
     */
    public static String getNetworkOperator2(Context context) {
        // Gives "" when the telephony service is absent, fails or reports null.
        String operator = null;
        try {
            TelephonyManager telMan = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            operator = telMan.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (operator == null) {
            return "";
        }
        return operator;
    }

    public static boolean isProxyEnabled() {
        boolean result = false;
        try {
            String host;
            int port;
            // From ICE_CREAM_SANDWICH on, the JVM proxy properties are read; older releases ask
            // the Proxy class with the AdContext context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // An absent port becomes -1, so only a non-empty host together with a port counts
                // as a proxy; a non-numeric port throws NumberFormatException, which is caught and
                // gives false.
                port = Integer.parseInt((portStr != null ? portStr : "-1"));
            } else {
                host = Proxy.getHost(AdContext.getContext());
                port = Proxy.getPort(AdContext.getContext());
            }

            if (!TextUtils.isEmpty(host) && port != -1) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void initUserAgent(Context context) {
        final String key = "mgmi_user_agent";
        String ua = PrefsUtil.getString(context, key, "");
        // checkSystemVersionChanged is evaluated first and stores the new OS version as it runs,
        // so one OS update triggers exactly one rebuild. When neither condition holds, userAgent
        // is not set here, and getUserAgent later fills it from the stored preference.
        if (checkSystemVersionChanged(context) || TextUtils.isEmpty(ua)) {
            String uaStr = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    // The fallback chain is the WebSettings default, then a throw-away WebView's
                    // settings, then the http.agent system property.
                    uaStr = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    try {
                        uaStr = new WebView(context).getSettings().getUserAgentString();
                    } catch (Exception e1) {
                        uaStr = System.getProperty("http.agent");
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                Log.d("GETUWA", "GETUWA");
            } else {
                try {
                    // Below JELLY_BEAN_MR1, the classic settings class is built by reflection with
                    // a null WebView, and its getUserAgentString is invoked.
                    Class webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
                    Class webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
                    Constructor construct = webSettingsClassicClass.getDeclaredConstructor(Context.class,
                            webViewClassicClass);
                    construct.setAccessible(true);
                    Object settingObj = construct.newInstance(context, null);
                    Method method;
                    method = webSettingsClassicClass.getMethod("getUserAgentString");
                    uaStr = (String) method.invoke(settingObj);

                } catch (Exception e) {
                    uaStr = new WebView(context).getSettings().getUserAgentString();
                }
            }
            if (!TextUtils.isEmpty(uaStr)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = uaStr.length(); i < len; i++) {
                    char c = uaStr.charAt(i);
                    if (c <= 31 || c >= 127)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                }
                ua = sb.toString();
            } else {
                ua = "";
            }
            // The preference keeps the escaped agent without the suffix, while the in-memory copy
            // has the app version and yyMMdd date appended.
            PrefsUtil.putString(context, key, ua);
            ua += " ImgoTV-aphone/" + AdConfigStore.getVersion() + "." + DateUtil.formatDate(new SimpleDateFormat("yyMMdd", Locale.CHINA));
            userAgent = ua;
        }
    }

    public static String getUserAgent(Context context) {
        // The lookup order is the in-memory value, then the stored preference plus suffix (which
        // is then cached), then buildUserAgent. buildUserAgent's result is not cached, so it is
        // rebuilt on each call until a preference exists.
        if (TextUtils.isEmpty(userAgent)) {
            String ua = PrefsUtil.getString(context, "mgmi_user_agent", "");
            if (TextUtils.isEmpty(ua)) {
                return buildUserAgent();
            } else {
                userAgent = ua + " ImgoTV-aphone/" + AdConfigStore.getVersion() + "." + DateUtil.formatDate(new SimpleDateFormat("yyMMdd", Locale.CHINA));
                return userAgent;
            }
        }
        return userAgent;
    }

    /**
     * Returns the imei field when it is set; otherwise returns getImeiFallback, which gives "".
     */
    public static String getImei(Context context) {
        String o = imei;
        if (o == null) {
            return getImeiFallback(context);
        }
        SourceKitLogger.a("mgmi", "getImei=" + o);
        return o;
    }

    /**
     * Maps the MCC+MNC string to one of three display names by exact match on fixed codes, all
     * with prefix 460. Any other code, including an empty one, gives "". Unlike
     * getNetworkOperator2, errors here reach the caller.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getNetworkOperator();
        if (("46001".equals(operator) || "46006".equals(operator)
                || "46009".equals(operator)))
            return "中国联通";
        else if ("46000".equals(operator) || "46002".equals(operator)
                || "46004".equals(operator) || "46007".equals(operator)) {
            return "中国移动";
        } else if ("46003".equals(operator) || "46005".equals(operator)
                || "46011".equals(operator)) {
            return "中国电信";
        }
        return "";
    }

    /**
     * Uses the same code groups as getCarrierName but returns the keys unicom, mobile or telecom;
     * an unmatched code gives "".
     */
    public static String getCarrierType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getNetworkOperator();
        if (("46001".equals(operator) || "46006".equals(operator)
                || "46009".equals(operator))) {
            return "unicom";
        } else if ("46000".equals(operator) || "46002".equals(operator)
                || "46004".equals(operator) || "46007".equals(operator)) {
            return "mobile";
        } else if ("46003".equals(operator) || "46005".equals(operator)
                || "46011".equals(operator)) {
            return "telecom";
        } else {
            return "";
        }
    }

    /**
     * 是否没有该权限 <uses-permission
     * android:name="com.android.permission.GET_INSTALLED_APPS"/>
     */
    public static boolean isInstalledAppsPermissionMissing(Context context) {
        // Returns false when the system does not define the permission. It returns true when the
        // permission is defined but not granted, and also when the check itself fails, because
        // hasPermission gives false on error.
        boolean result = true;
        PermissionInfo p;
        try {
            p = context.getPackageManager().getPermissionInfo(
                    "com.android.permission.GET_INSTALLED_APPS", 0);
        } catch (Throwable e) {
            // 系统未定义该权限
            return false;
        }
        if (p == null) {
            return false;
        }
        try {
            result = !hasPermission(context, "com.android.permission.GET_INSTALLED_APPS");
        } catch (Throwable e) {
            // 检查失败时视为没有该权限
        }
        return result;
    }

    public static boolean hasPermission(@NonNull Context context,
                                        @NonNull String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            int targetSdkVersion = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .targetSdkVersion;
            // From M on, apps that target below M go through PermissionChecker, which also takes
            // app-op state into account; newer targets use checkSelfPermission. Before M, the
            // install-time grant from PackageManager decides, and any exception gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion < Build.VERSION_CODES.M) {
                    return PermissionChecker
                            .checkSelfPermission(context, permission)
                            == PermissionChecker.PERMISSION_GRANTED;
                } else {
                    return context.checkSelfPermission(permission)
                            == PermissionChecker.PERMISSION_GRANTED;
                }
            } else {
                return pm.checkPermission(permission, context.getPackageName()) ==
                        PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取 Android ID
     *
     * @param context context
     * @return androidId string
     */
    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null from the provider becomes "", but an exception gives null. getCachedAndroidId
            // does not keep that null, so its next call retries.
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context context
     * @return 系统版本是否改变
     */
    private static boolean checkSystemVersionChanged(final Context context) {
        // Comparison ignores case, and the new version is stored at once, so only the first caller
        // after an update sees true. An empty OS version never counts as a change.
        try {
            String key = "mgmi_system_version";
            String currentVersion = getOsVersion();
            if (!TextUtils.isEmpty(currentVersion)) {
                String lastVersion = PrefsUtil.getString(context,
                        key, "");
                if (!currentVersion.equalsIgnoreCase(lastVersion)) {
                    PrefsUtil.putString(context, key, currentVersion);
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Swaps the sides in place so that x is the shorter one: 1920×1080 becomes 1080×1920.
     */
    public static void ensurePortraitSize(Point screenSize) {
        int x = screenSize.x;
        int y = screenSize.y;
        if (x > y) {
            screenSize.y = x;
            screenSize.x = y;
        }
    }

    private static Point screenSize = null;

    @NonNull
    public static Point getScreenSize(Context context) {
        // The cached size is reused only when both sides are non-zero; otherwise it is measured
        // again into the same Point. That Point is returned to every caller, so changing it
        // changes the cache.
        if (screenSize == null) {
            screenSize = new Point();
        } else if (screenSize.x != 0 && screenSize.y != 0) {
            ensurePortraitSize(screenSize);
            return screenSize;
        }

        int x;
        int y;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // getRealSize includes system decorations, unlike DisplayMetrics. Below
            // JELLY_BEAN_MR1, getRawWidth and getRawHeight are called by reflection instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Point point = new Point();
                display.getRealSize(point);
                x = point.x;
                y = point.y;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                x = (Integer) mGetRawW.invoke(display);
                y = (Integer) mGetRawH.invoke(display);
            }
            screenSize.x = x;
            screenSize.y = y;

            ensurePortraitSize(screenSize);
            return screenSize;
        } catch (Exception e) {
            // 失败时使用 DisplayMetrics 的宽高
        }
        // Falls back to DisplayMetrics, whose values may be -1 if resources fail;
        // ensurePortraitSize still runs on them.
        screenSize.x = getScreenWidth(context);
        screenSize.y = getScreenHeight(context);

        ensurePortraitSize(screenSize);
        return screenSize;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAppVersionCode(Context context, String packageName) {
        String versionCode = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName,
                    16384);
            if (packInfo != null) {
                // Stays "" when the package is not installed or the lookup throws.
                versionCode = String.valueOf(packInfo.versionCode);
            }
        } catch (Throwable ignored) {
        }
        return versionCode;
    }

    /**
     * Both the max and the min use DisplayMetrics, which may leave out system bars, so they can
     * differ from getScreenSize.
     */
    public static int getMaxScreenDimension(@NonNull Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        return width > height ? width : height;
    }

    /**
     * Prefixes "Android " unless the text already contains it, so "13" becomes "Android 13"; a
     * null or empty release gives "".
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(osVersion)) {
            if (osVersion.contains("Android")) {
                return osVersion;
            }
            return "Android " + osVersion;
        }
        return "";
    }

    public static int getMinScreenDimension(@NonNull Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        return width > height ? height : width;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * 构建UA
     *
     * @return 构建
     */
    public static String buildUserAgent() {
        // Builds a WebView-style agent from the OS version, model and build id, with the same
        // app-version and date suffix as the stored agent.
        String userAgent = "Mozilla/5.0 (Linux; ";
        userAgent = userAgent + DeviceUtils2.getOsVersion();
        userAgent += "; " + DeviceUtils2.getModel();
        userAgent += " Build/" + DeviceUtils2.getBuildId();
        userAgent += "; wv) AppleWebKit/537.36 (KHTML, like Gecko)";
        userAgent += " Version/4.0 Chrome/62.0.3202.84 Mobile Safari/537.36";
        userAgent += " ImgoTV-aphone/" + AdConfigStore.getVersion() + "." + DateUtil.formatDate(new SimpleDateFormat("yyMMdd", Locale.CHINA));
        return userAgent;
    }

    /**
     * 检测设备竖屏转横屏是否被禁止.
     *
     * @param context context
     * @return 是否被禁止 YES--被禁止，NO-没禁止
     */
    public static boolean isAutoRotateOff(Context context) {
        // A missing setting leaves the result false, which means rotation is treated as allowed.
        boolean result = false;
        try {
            result = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int cpuCountCache = 1;

    public static int getCpuCount() {
        // A cached value of 1 or less is treated as unknown, so a single-core device rescans on
        // every call. A failed scan returns 1 without caching it.
        if (cpuCountCache > 1) {
            return cpuCountCache;
        }
        try {
            // Private Class to display only CPU devices in the directory listing
            class CpuFilter implements FileFilter {

                @Override
                public boolean accept(File pathname) {
                    // The whole name must match, so cpu0 through cpu9 count, while cpu10 and
                    // cpufreq do not; the result is therefore at most 10.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // Return the number of cores (virtual CPU devices)
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null when the directory cannot be read; the NullPointerException
            // that follows is caught and gives 1.
            cpuCountCache = files.length;
        } catch (Throwable e) {
            e.printStackTrace();
            return 1;
        }
        return cpuCountCache;
    }

    public static int getScreenHeight(Context context) {
        try {
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getExternalStorageSize() {
        long size = externalStorageSize;
        // A positive cached size is returned directly. Otherwise the size is computed only when
        // storage is mounted; if it is not, 0 is returned and nothing is cached.
        if (size > 0) {
            return size;
        } else {
            size = 0;
        }
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            // Gives total capacity, not free space. The product is computed in long, so 30,000,000
            // blocks × 4096 bytes = 122,880,000,000 without overflow.
            size = blockCount * blockSize;
            externalStorageSize = size;
        }

        return size;
    }

    public static String getPlaceholder(Context context) {
        // Sends an empty event to Analytics and always returns "", whatever the context.
        Analytics.getInstance().setEvent("");
        return "";
    }

    public static long rootStorageSize;

    public static long getRootStorageSize() {
        // Gives the total size of the system root directory's partition, cached once it is
        // positive; unlike getExternalStorageSize, StatFs errors are not caught here.
        if (rootStorageSize > 0) {
            return rootStorageSize;
        }
        long size = 0;
        File sdcardDir = Environment.getRootDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        size = blockCount * blockSize;
        rootStorageSize = size;
        return size;
    }

    /**
     * 华为appmarket版本号
     *
     * @return 版本号
     */
    public static String getHuaweiAppMarketVersion() {
        return getAppVersionCode(AdContext.getContext(), "com.huawei.appmarket");
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Formats as width*height in the current orientation, such as "1080*2340", without the
        // portrait swap that getScreenSize applies.
        return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
    }

    /**
     * 华为id版本号
     *
     * @return 华为id版本号
     */
    public static String getHuaweiIdVersion() {
        return getAppVersionCode(AdContext.getContext(), "com.huawei.hwid");
    }

    private static String androidIdCache = null;

    /**
     * An empty Android ID is cached, but a failed read is not.
     */
    public static String getCachedAndroidId(Context context) {
        if (androidIdCache == null) {
            androidIdCache = getAndroidId(context);
        }
        return androidIdCache == null ? "" : androidIdCache;
    }

    /**
     * 获取设备当前方向，包括横屏和竖屏
     * @param context
     * @return
     */
    public static int getOrientation(Context context) {
        // Falls back to portrait when there is no context or no resources.
        if (context == null || context.getResources() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return context.getResources().getConfiguration().orientation;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    private static String getImeiFallback(Context context) {
        return "";
    }

    /**
     * Always reports 32, whatever the context.
     */
    public static int getColorDepth(Context ctx) {
        return 32;
    }
}
