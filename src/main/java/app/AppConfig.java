package app;

import android.content.Context;
import android.content.res.Resources;

import com.cydarex.qkvideo.App;

/**
 * The app's constants, read by the code under several names (DEFAULT_CHANNEL / defaultChannel /
 * channel / CHANNEL, DEBUG / debug / isDebug, DRAW_AD_ID / DRAW_AD_SLOT ...). Each alias holds the
 * same value as the name it stands beside.
 * <p>
 * The backend base URL, the ads host and the events host are read from a setting: the Java system
 * property ("qkvideo.baseUrl", "qkvideo.adsHost", "qkvideo.eventsHost"), else the string resource
 * of the same role ("qkvideo_base_url", "qkvideo_ads_host", "qkvideo_events_host") when the app
 * has one, else {@link #DEFAULT_BASE_URL}. The ads and events hosts fall back to the base URL's
 * host, so one setting moves all three.
 * <p>
 * Keys, app ids and ad slot ids are not in the code: they stay empty strings here.
 */
public final class AppConfig {

    private AppConfig() {
    }

    // ---------------------------------------------------------------- build flags

    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean isDebug = DEBUG;

    /**
     * When true, EventTracker sends no analytics events.
     */
    public static final boolean analyticsDisabled = false;

    // ---------------------------------------------------------------- channel

    /**
     * Channel sent to the boot config, update check and request headers while App.uid is empty.
     */
    public static final String DEFAULT_CHANNEL = "default";
    public static final String defaultChannel = DEFAULT_CHANNEL;
    public static final String channel = DEFAULT_CHANNEL;
    public static final String CHANNEL = DEFAULT_CHANNEL;
    /**
     * AuthCodeFetcher sends it as the boot "channel" while App.uid is empty.
     */
    public static final String androidId = DEFAULT_CHANNEL;

    // ---------------------------------------------------------------- hosts

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8910/";

    /**
     * Retrofit base URL of the backend, always ending in "/".
     */
    public static final String baseUrl = withSlash(setting("qkvideo.baseUrl", "qkvideo_base_url", DEFAULT_BASE_URL));

    /**
     * Host that "/ads/v1" requests go to, without a trailing "/".
     */
    public static final String adsHost = noSlash(setting("qkvideo.adsHost", "qkvideo_ads_host", baseUrl));

    /**
     * Host of the event report ("/api/v1/report/event"), without a trailing "/".
     */
    public static final String eventsHost = noSlash(setting("qkvideo.eventsHost", "qkvideo_events_host", baseUrl));

    // ---------------------------------------------------------------- keys and ids (not in the code)

    public static final String appId = "";
    public static final String debugAppId = "";
    public static final String userAppId = "";
    public static final String debugUserAppId = "";
    public static final String aesKey = "";
    public static final String debugAesKey = "";
    public static final String userAesKey = "";
    public static final String debugUserAesKey = "";
    public static final String secretKey = "";
    public static final String APP_ID = appId;
    public static final String APP_KEY = secretKey;
    public static final String APP_SECRET = secretKey;

    /**
     * Content ids of the immersion feed and the web player.
     */
    public static final String CONTENT_ID = "";
    public static final String contentId = CONTENT_ID;
    public static final String IMMERSION_CONTENT_ID = CONTENT_ID;
    public static final String MG_CONTENT_ID = CONTENT_ID;

    // ---------------------------------------------------------------- ads

    /**
     * Slot id of the draw (full screen) feed ad of the short-video pages.
     */
    public static final String DRAW_AD_ID = "";
    public static final String DRAW_AD_SLOT = DRAW_AD_ID;

    /**
     * Channel whose detail ad uses the "detail" position; every other channel uses "detail-mango".
     */
    public static final String DETAIL_CHANNEL = "detail";

    /**
     * Time after a corner ad is shown before it is closed.
     */
    public static long AD_CLOSE_DELAY_MS = 5000L;

    /**
     * Countdown lengths of the countdown ad views. Read on every render, so a change applies to
     * the next ad.
     */
    public static long adTimeout = 5000L;
    public static long adCountdownMillis = 5000L;
    public static long adCountDownMillis = 5000L;
    public static long nativeAdCountdownMillis = 5000L;

    // ---------------------------------------------------------------- settings

    private static String setting(String property, String resourceName, String fallback) {
        String value = null;
        try {
            value = System.getProperty(property);
        } catch (SecurityException ignored) {
        }
        if (value == null || value.trim().isEmpty()) {
            value = stringResource(resourceName);
        }
        if (value == null || value.trim().isEmpty()) {
            value = fallback;
        }
        return value.trim();
    }

    private static String stringResource(String name) {
        try {
            App app = App.getWeakInstance();
            Context context = app == null ? null : app.getContext();
            if (context == null) {
                return null;
            }
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? null : resources.getString(id);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String noSlash(String url) {
        String s = url;
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
