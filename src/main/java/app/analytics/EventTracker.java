/*
 * Builds property maps for analytics events and sends each event that is not filtered through
 * sendEvent. sendEvent drops the event when AppConfig.analyticsDisabled is set or the App instance
 * is debuggable, turns null property values into empty strings, and reports the event with
 * MobclickAgent.onEventObject. Each public track method fixes one event name and the property keys
 * that event carries, while trackEvent passes a caller-built map through unchanged. The public
 * string constants are label values callers can pass as properties. trackPlayCv also stores the
 * time of each call in the shared static lastPlayTime.
 */
package app.analytics;

import android.content.Context;

import com.cydarex.qkvideo.App;
import com.umeng.analytics.MobclickAgent;

import app.AppConfig;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    //loc
    private static final String EVENT_LOC_SDK = "loc_sdk";

    //cv&vv
    private static final String EVENT_CV = "cv";
    private static final String EVENT_VV = "vv";
    private static final String EVENT_VV_C = "vv_c";

    //首页 - 入口
    private static final String EVENT_INDEX_S = "index_s";
    private static final String EVENT_INDEX_C = "index_c";

    //榜单 - 入口
    private static final String EVENT_LIST_S = "list_s";
    private static final String EVENT_LIST_C = "list_c";

    //推荐位 - 入口
    private static final String EVENT_COM_S = "com_s";
    private static final String EVENT_COM_C = "com_c";

    //广告
    private static final String EVENT_ADAC_7 = "adac_7";
    private static final String EVENT_ADAC_8 = "adac_8";


    //搜索
    private static final String EVENT_SV = "sv";

    private static final String EVENT_SV_S = "sv_s";
    private static final String EVENT_SV_C = "sv_c";

    /**
     * 首页入口
     */
    public static final String TAB_HOME = "首页";
    /**
     * 找剧入口
     */
    public static final String FIND_DRAMA = "找剧";

    /**
     * 筛选入口
     */
    public static final String FILTER_TAB = "筛选";

    /**
     * 我的收藏入口
     */
    public static final String FAVORITE_TAB = "我的收藏";

    /**
     * 观看历史入口
     */
    public static final String HISTORY_TAB = "观看历史";

    /**
     * 找剧入口
     */
    public static final String SEARCH_DRAMA = "找剧";

    /**
     * 排行榜入口
     */
    public static final String TAB_RANKING = "排行榜";

    /**
     * 搜索入口
     */
    public static final String TAB_SEARCH = "搜索";

    /**
     * 我的入口
     */
    public static final String TAB_MINE = "我的";


    /**
     * 广告来源
     */
    public static final String AD_SRC_GDT = "gdt";
    /**
     * The AD_SRC_ strings are values callers can pass as adsrc to trackAdClick7 or trackAdClick8.
     */
    public static final String AD_SRC_KS = "ks";
    public static final String AD_SRC_CSJ = "csj";


    public static final String VID_TYPE = "vid";
    public static final String PIC_TYPE = "pic";


    public static final String SHORT_DRAMA = "短剧";
    public static final String HALF_SCREEN = "半屏";
    public static final String FULL_SCREEN = "全屏";

    /**
     * Set to System.currentTimeMillis() on every trackPlayCv call, including calls whose cv event
     * is filtered out, and stays 0 until the first such call.
     */
    private static long lastPlayTime = 0;


    /**
     * If the event is not suppressed, sendEvent iterates prop and writes "" into it in place of
     * null values, so prop must be non-null and mutable: an entry of Collections.unmodifiableMap
     * or Map.of throws UnsupportedOperationException on setValue.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> prop) {
        sendEvent(context, eventName, prop);
    }

    /**
     * The com_s and com_c events share the keys com_name, v_name and com_rank, and only the event
     * name tells a show from a click.
     */
    public static void trackComClick(Context context, String comName, String vName, String rank) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("com_name", comName);
        prop.put("v_name", vName);
        prop.put("com_rank", rank);
        sendEvent(context, EVENT_COM_C, prop);
    }

    public static void trackComShow(Context context, String comName, String vName, String rank) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("com_name", comName);
        prop.put("v_name", vName);
        prop.put("com_rank", rank);
        sendEvent(context, EVENT_COM_S, prop);
    }


    public static void trackAdClick7(Context context, String adsrc, String adType, String adPos) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("adsrc", adsrc);
        prop.put("adtype", adType);
        prop.put("ad_pos", adPos);
        sendEvent(context, EVENT_ADAC_7, prop);
    }

    public static void trackAdClick8(Context context, String adsrc, String adType, String adPos) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("adsrc", adsrc);
        prop.put("adtype", adType);
        prop.put("ad_pos", adPos);
        sendEvent(context, EVENT_ADAC_8, prop);
    }

    /**
     * Index events use the same show/click pairing, with the keys pg_channel, dra_name and v_name.
     */
    public static void trackIndexClick(Context context, String pgChannel, String draName, String vName) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("pg_channel", pgChannel);
        prop.put("dra_name", draName);
        prop.put("v_name", vName);
        sendEvent(context, EVENT_INDEX_C, prop);
    }

    public static void trackIndexShow(Context context, String pgChannel, String draName, String vName) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("pg_channel", pgChannel);
        prop.put("dra_name", draName);
        prop.put("v_name", vName);
        sendEvent(context, EVENT_INDEX_S, prop);
    }

    public static void trackListClick(Context context, String channel, String vname, String rank) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("list_channel", channel);
        prop.put("v_name", vname);
        prop.put("list_rank", rank);
        sendEvent(context, EVENT_LIST_C, prop);
    }

    public static void trackListShow(Context context, String channel, String vname, String rank) {
        // The log line is written before sendEvent checks its gate, so it appears even when the
        // event itself is suppressed.
        LogUtil.logError("addEventListS", "listChannel:" + channel + "vName:"+vname);
        Map<String, Object> prop = new HashMap<>();
        prop.put("list_channel", channel);
        prop.put("v_name", vname);
        prop.put("list_rank", rank);
        sendEvent(context, EVENT_LIST_S, prop);
    }

    /**
     * equals is called on the literal, so a null len does not throw: the cv event is still sent,
     * and sendEvent turns len into "". Example: len "短视频" sends nothing, but lastPlayTime is still
     * updated.
     */
    public static void trackPlayCv(Context context, String aid, String vain, String src, String cur, String ref, String len, String mold) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("aid", aid);
        prop.put("v_name", vain);
        prop.put("src", src);
        prop.put("cur", cur);
        prop.put("ref", ref);
        prop.put("len", len);
        prop.put("mold", mold);
        LogUtil.logError("addEventPlayCV", len);
        if(!"短视频".equals(len)){
            sendEvent(context, EVENT_CV, prop);
        }
        lastPlayTime = System.currentTimeMillis();
    }

    /**
     * Carries the same properties and the same "短视频" filter as trackPlayCv, but sends vv and does
     * not touch lastPlayTime.
     */
    public static void trackPlayVv(Context context, String aid, String vain, String src, String cur, String ref, String len, String mold, String du) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("aid", aid);
        prop.put("v_name", vain);
        prop.put("src", src);
        prop.put("cur", cur);
        prop.put("ref", ref);
        prop.put("len", len);
        prop.put("mold", mold);
        LogUtil.logError("addEventPlayVV",len);
        if(!"短视频".equals(len)){
            sendEvent(context, EVENT_VV, prop);
        }
    }

    /**
     * Unlike trackPlayCv and trackPlayVv, this sends vv_c on every call, with no "短视频" filter and
     * no aid property.
     */
    public static void trackPlayVvClick(Context context, String vain, String src, String cur, String ref, String len, String mold) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("v_name", vain);
        prop.put("src", src);
        prop.put("cur", cur);
        prop.put("ref", ref);
        prop.put("len", len);
        prop.put("mold", mold);
        sendEvent(context, EVENT_VV_C, prop);
    }

    public static void trackSearch(Context context, String word, String ref) {
        LogUtil.logError("TAG", "sendSearchEvent-UM");
        Map<String, Object> prop = new HashMap<>();
        prop.put("word", word);
        prop.put("ref", ref);
        sendEvent(context, EVENT_SV, prop);
    }

    public static void trackSearchClick(Context context, String word, String ref, String vain) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("word", word);
        prop.put("ref", ref);
        prop.put("v_name", vain);
        sendEvent(context, EVENT_SV_C, prop);
    }

    /**
     * result is boxed to an Integer, so it reaches onEventObject as a number and not as a string.
     */
    public static void trackSearchResult(Context context, String word, String ref, int result) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("word", word);
        prop.put("ref", ref);
        prop.put("result", result);
        sendEvent(context, EVENT_SV_S, prop);
    }

    public static void trackLocError(Context context, int errCode) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("ErrorCode", errCode);
        sendEvent(context, EVENT_LOC_SDK, prop);
    }

    /**
     * The gate runs first, so a suppressed event never changes prop. App.getWeakInstance() has to
     * return an instance here for the debuggable read. The loop changes values through
     * Map.Entry.setValue while it iterates, and because no keys change, a HashMap iteration throws
     * no ConcurrentModificationException.
     */
    private static void sendEvent(Context context, String eventName, Map<String, Object> prop) {
        if (AppConfig.analyticsDisabled || App.getWeakInstance().debuggable)
            return;
        for (Map.Entry<String, Object> itr : prop.entrySet()) {
            if (itr.getValue() == null) {
                itr.setValue("");
            }
        }
        MobclickAgent.onEventObject(context, eventName, prop);
    }


}
