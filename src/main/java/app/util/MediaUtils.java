package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.CacheAdBean;

import java.io.File;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.AppConfig;
import app.common.util.DeviceUtils2;
import app.dmp.report.DmpReporter;
import jp.wasabeef.glide.transformations.BlurTransformation;
import store.CacheStore;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * Shared helpers of the app: debug logging, number and size formatting, view helpers, image
 * loading (Glide) and a few config look-ups.
 */
public class MediaUtils {

    /**
     * Ad timeout used when the boot config gives none for a position.
     */
    public static final int DEFAULT_AD_TIMEOUT_MS = 5000;

    private static volatile MediaUtils instance;

    public MediaUtils() {
    }

    public static MediaUtils getInstance() {
        if (instance == null) {
            synchronized (MediaUtils.class) {
                if (instance == null) {
                    instance = new MediaUtils();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- logging

    /**
     * Logs {@code message} (any object, printed with String.valueOf) at debug level, only in a
     * debuggable app.
     */
    public static void logDebug(String tag, Object message) {
        if (debuggable()) {
            Log.d(TextUtils.isEmpty(tag) ? "MediaUtils" : tag, String.valueOf(message));
        }
    }

    /**
     * Like {@link #logDebug}, with the simple class name of {@code owner} in front of the message.
     */
    public static void logWithClassName(String tag, String message, Object owner) {
        if (debuggable()) {
            String name = owner == null ? "null" : owner.getClass().getSimpleName();
            Log.d(TextUtils.isEmpty(tag) ? "MediaUtils" : tag, name + ": " + message);
        }
    }

    private static boolean debuggable() {
        App app = App.getWeakInstance();
        return app != null && app.debuggable;
    }

    // ---------------------------------------------------------------- numbers

    /**
     * True for a whole number that fits an int, such as "12" or "-1".
     */
    public static boolean isInt(String text) {
        return fitsBits(text, 31);
    }

    /**
     * True for a whole number, optionally negative ("-1" counts).
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    /**
     * True for a whole number that fits a long.
     */
    public static boolean isLongNumber(String text) {
        return fitsBits(text, 63);
    }

    private static boolean fitsBits(String text, int bits) {
        if (!isNumeric(text)) {
            return false;
        }
        return new BigInteger(text).bitLength() <= bits;
    }

    /**
     * Compares two dotted versions part by part as numbers ("1.10.0" &gt; "1.9"); missing parts
     * count as 0 and a part's non-digit tail is ignored.
     *
     * @return -1, 0 or 1 as {@code v1} is lower than, equal to or higher than {@code v2}
     */
    public int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            BigInteger x = versionPart(a, i);
            BigInteger y = versionPart(b, i);
            int c = x.compareTo(y);
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static BigInteger versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return BigInteger.ZERO;
        }
        String p = parts[i].trim();
        int end = 0;
        while (end < p.length() && Character.isDigit(p.charAt(end))) {
            end++;
        }
        return end == 0 ? BigInteger.ZERO : new BigInteger(p.substring(0, end));
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Byte count for display: "512B", "1.5KB", "12.3MB", "1.2GB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 0) {
            bytes = 0;
        }
        DecimalFormat format = new DecimalFormat("0.0");
        if (bytes < 1024L) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024L) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024L * 1024L) {
            return format.format(bytes / (1024.0 * 1024.0)) + "MB";
        }
        return format.format(bytes / (1024.0 * 1024.0 * 1024.0)) + "GB";
    }

    /**
     * Milliseconds as a play time: "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        long total = Math.max(0L, millis / 1000L);
        long hours = total / 3600L;
        long minutes = (total % 3600L) / 60L;
        long seconds = total % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Reads "HH:mm:ss", "mm:ss" or a number of seconds as milliseconds; 0 when unreadable.
     */
    public static long parseDuration(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0L;
        }
        String[] parts = text.trim().split(":");
        long seconds = 0L;
        try {
            for (String part : parts) {
                seconds = seconds * 60L + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0L;
        }
        return seconds * 1000L;
    }

    /**
     * A time as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    // ---------------------------------------------------------------- files

    /**
     * Total size in bytes of the files under {@code file} (0 for null or missing).
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Saves {@code bitmap} to the device's picture gallery and tells the user how it went.
     */
    @SuppressWarnings("deprecation")
    public static void saveBitmap(Activity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null) {
            return;
        }
        String uri = null;
        try {
            String title = "IMG_" + System.currentTimeMillis();
            uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        } catch (Exception e) {
            logDebug("MediaUtils", "saveBitmap: " + e);
        }
        if (uri != null) {
            ToastUtils.showShort("已保存到相册");
        } else {
            ToastUtils.showShort("保存失败");
        }
    }

    // ---------------------------------------------------------------- views

    public static int dp2px(float dp, Context context) {
        float density = context == null ? Resources.getSystem().getDisplayMetrics().density
                : context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    /**
     * Height in px of the system navigation bar, 0 when the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Takes {@code view} out of its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Taps {@code view} in its centre, as a finger would (down, then up).
     */
    public static void simulateClick(View view) {
        if (view == null) {
            return;
        }
        float x = view.getWidth() / 2F;
        float y = view.getHeight() / 2F;
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * False for null, or for an activity (also behind a ContextWrapper) that is finishing or
     * destroyed: Glide must not load into those.
     */
    public static boolean isContextAlive(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    /**
     * The player manager shared by the list players (tags "list", "seamless").
     */
    public static VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }

    // ---------------------------------------------------------------- images

    public void loadImage(String url, ImageView imageView, Context context) {
        if (imageView == null || !isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads centre-cropped with corners rounded by {@code radius} px.
     */
    public void loadRoundedImage(String url, ImageView imageView, Context context, int radius) {
        if (imageView == null || !isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))))
                .into(imageView);
    }

    /**
     * Loads blurred ({@code radius}, down-sampled by {@code sampling}), for backgrounds.
     */
    public void loadTransformedImage(String url, ImageView imageView, Context context, int radius, int sampling) {
        if (imageView == null || !isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(radius, sampling)))
                .into(imageView);
    }

    /**
     * Like {@link #loadRoundedImage}, showing {@code placeholder} while loading and {@code error}
     * when the load fails.
     */
    public void loadImageWithPlaceholder(String url, ImageView imageView, Context context, int radius, int placeholder, int error) {
        if (imageView == null || !isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius)))
                        .placeholder(placeholder)
                        .error(error))
                .into(imageView);
    }

    /**
     * Cancels any load into {@code imageView} and clears its image.
     */
    public void clearImage(Context context, ImageView imageView) {
        if (imageView == null || !isContextAlive(context)) {
            return;
        }
        Glide.with(context).clear(imageView);
    }

    // ---------------------------------------------------------------- config look-ups

    /**
     * Load timeout in ms of the ad at {@code position} ("dl-reward", "dj-reward" ...): the
     * waitTime of that position in the cached boot config, else {@link #DEFAULT_AD_TIMEOUT_MS}.
     */
    public int getAdTimeout(String position) {
        AppConfigBean config = CacheStore.getInstance().getAppConfig("");
        if (config != null && config.getAdBoot() != null) {
            for (AdPositionBean.ListBean bean : config.getAdBoot()) {
                if (bean != null && Objects.equals(position, bean.getPosition()) && bean.getWaitTime() > 0) {
                    return bean.getWaitTime();
                }
            }
        }
        return DEFAULT_AD_TIMEOUT_MS;
    }

    /**
     * Name of the mobile carrier ("" when unknown).
     */
    public String getCarrierName(Context context) {
        return DeviceUtils2.getCarrierName(context);
    }

    // ---------------------------------------------------------------- urls and ads

    /**
     * Appends the "sign" and "app_id" query parameters of the play service, as the other signers
     * of the app do (the sign covers APP_ID, APP_SECRET and the current millis). Without a usable
     * secret nothing can be signed and the url is returned as it is.
     */
    public static String buildSignedUrl(String url) {
        if (url == null) {
            return null;
        }
        String sign;
        try {
            sign = EncodeUtils.urlEncode(DmpReporter.encryptAes(AppConfig.APP_ID + "|" + AppConfig.APP_SECRET + "|" + System.currentTimeMillis(), AppConfig.APP_SECRET));
        } catch (RuntimeException e) {
            logDebug("MediaUtils", "buildSignedUrl: no secret to sign with");
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "sign=" + sign + "&app_id=" + AppConfig.APP_ID;
    }

    /**
     * Lines the cached ads up with {@code adIds}: the result has one slot per id, holding the
     * cached ad of that id or null.
     */
    public static List<CacheAdBean> wrapAdList(String[] adIds, List<CacheAdBean> cacheList) {
        List<CacheAdBean> wrapped = new ArrayList<>();
        if (adIds == null) {
            return wrapped;
        }
        for (String adId : adIds) {
            CacheAdBean match = null;
            if (cacheList != null) {
                for (CacheAdBean bean : cacheList) {
                    if (bean != null && Objects.equals(adId, bean.getId())) {
                        match = bean;
                        break;
                    }
                }
            }
            wrapped.add(match);
        }
        return wrapped;
    }
}
