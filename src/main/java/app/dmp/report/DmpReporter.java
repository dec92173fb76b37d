/*
 * Collects analytics events for ads, captures, drawer index, playback, app start, location, search
 * and the user, and posts them as JSON batches to AppConfig.eventsHost on background IO threads.
 * Each report method captures a timestamp, then builds a common base object with device, network,
 * location and user fields. Most of them then take the DmpReporter.class lock, merge the new event
 * with events cached from earlier failures, send anything above maxBatchSize in chunks, and pass
 * the rest to uploadEvents. uploadEvents stores the chosen AES key in the shared aesKey field
 * before encryptBody reads it. A failed send is written back to CacheStore, so the next report
 * picks it up again.
 */
package app.dmp.report;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.BaidBean;
import com.cydarex.qkvideo.bean.DMPResponse;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.net.http.body.ContentTypes;
import app.AppConfig;
import app.util.IpSource;
import app.util.LogUtil;
import app.util.MediaUtils;
import store.CacheStore;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state. Each public report method captures the time on the caller's thread,
 * hands the rest of the work to ThreadUtils' IO pool and returns straight away.
 */
@QAPMInstrumented
public class DmpReporter {
    /**
     * Charset name used to turn the body, the key and the IV into bytes before AES.
     */
    public static final String UTF_8_NAME = "UTF-8";
    private static String appId;
    
    private static long lastUploadTime;
    private static long lastCheckTime;
    
    private static final String appStartEvent = "app_start";
    private static final String locationEvent = "location";
    private static final String emptyValue = "";
    private static final String playerCycleEvent = "player_cycle";
    private static final String searchIndexEvent = "search_index_vv";
    private static final String drawerCaptureEvent = "drawer_capture";
    private static final String drawerIndexEvent = "drawer_index_ss";
    
    /**
     * Shared between uploadEvents, which sets it for each batch from the tag and the debug flag,
     * and encryptBody, which reads it. In this class both steps run inside the DmpReporter.class
     * lock, so another thread cannot swap the key between them.
     */
    private static String aesKey;
    /**
     * One client shared by every upload; requests go through QAPMOkHttp3Instrumentation.newCall
     * rather than httpClient.newCall directly.
     */
    public static OkHttpClient httpClient = QAPMOkHttp3Instrumentation.init();
    /**
     * The report loops chunk while the pending array is longer than this value, and uploadChunk
     * moves exactly this many events, so every request carries at most 30 events.
     */
    private static int maxBatchSize = 30;
    
    /**
     * The hash that getDeviceMd5 returns is dropped here; the only lasting effect is that
     * App.startTime gets set if it is still 0.
     */
    public void refreshDeviceMd5() {
        getDeviceMd5();
    }
    
    /**
     * Sends one batch synchronously on the calling IO thread. The tag picks both the key and the
     * app id: an empty tag uses the user pair, any other tag uses the plain pair. On a non-200
     * status, a response code other than 0 or an IOException, the whole batch goes back to
     * CacheStore via saveFailedEvents. params is passed in but not read; the body is built from
     * events alone.
     */
    private static void uploadEvents(String network, JSONObject params, JSONArray events, String tag) {
        String jsonArray = events.toString();
        boolean isDebug = App.getInstance().debuggable;
        String baseUrl = AppConfig.eventsHost;
        if (Objects.equals("", tag)) {
            // The key must be stored in aesKey before encryptBody is called below, because
            // encryptBody reads this field instead of taking the key as an argument.
            aesKey = isDebug ? AppConfig.debugUserAesKey : AppConfig.userAesKey;
        } else {
            aesKey = isDebug ? AppConfig.debugAesKey : AppConfig.aesKey;
        }
        // Strips every backslash from the serialized array, including the ones org.json puts
        // before "/" (so "\/" goes out as "/") and before quotes inside values.
        String jsonString = jsonArray.replace("\\", "");
        String encryptAES = encryptBody(jsonString); //加密后数据
        String clientTime = MediaUtils.formatDateTime(System.currentTimeMillis());
        LogUtil.logError("DMPUtils", "encryptAES:" + jsonString);
        // When the label is "error" nothing is sent and the batch is cached as it is for a later
        // report.
        if ("error".equals(network)) {
            saveFailedEvents(events, tag);
        } else {
            String currentAppId = isDebug ? AppConfig.debugAppId : AppConfig.appId;
            String url;
            if (Objects.equals(tag, "")) {
                // The user app id overrides the debug or release app id only when the tag is
                // empty, which matches the user key chosen above.
                currentAppId = isDebug ? AppConfig.debugUserAppId : AppConfig.userAppId;
            }
            url = HttpUrl.parse(baseUrl + "/api/v1/report/event").newBuilder().addQueryParameter("appid", currentAppId).addQueryParameter("type", "event").addQueryParameter("clientTime", clientTime).addQueryParameter("debug", isDebug ? "1" : "0").build().toString();
            // Debug builds post the plain JSON and release builds post the Base64 ciphertext, so
            // the server has to read the debug query flag to know which one arrived.
            String sendData = isDebug ? jsonString : encryptAES;
            RequestBody requestBody = RequestBody.create(sendData, ContentTypes.DEFAULT);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // try-with-resources closes the response, and with it the body stream read below, on
            // every path.
            try (Response execute = QAPMOkHttp3Instrumentation.newCall(httpClient, request).execute()) {
                LogUtil.logError("TAG", "client.newCall:" + execute.code());
                if (execute.code() == 200) {
                    String responseString = execute.body().string();
                    LogUtil.logError("DMPUtils", "response:" + responseString);
                    DMPResponse response = GsonUtils.fromJson(responseString, DMPResponse.class);
                    // A 200 status alone does not count as success; the JSON code field must also
                    // be 0, or the batch is cached again.
                    if (response.getCode() != 0) {
                        saveFailedEvents(events, tag);
                    }
                } else {
                    saveFailedEvents(events, tag);
                }
            } catch (IOException e) {
                saveFailedEvents(events, tag);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Posts a batch with the query type set to the tag ("user" from reportUserEvent) and debug
     * fixed to "0". It always encrypts with the non-user key via encryptAes, so it does not touch
     * the shared aesKey field. Unlike uploadEvents, a failed request is only logged and the events
     * are not written back to CacheStore.
     */
    private static void uploadUserData(String network, JSONObject params, JSONArray events, String tag) {
        String jsonArray = events.toString();
        boolean isDebug = App.getInstance().debuggable;
        String type = tag;
        String baseUrl = AppConfig.eventsHost;
        String key = isDebug ? AppConfig.debugAesKey : AppConfig.aesKey;
        String jsonString = jsonArray.replace("\\", "");
        String encryptAES = encryptAes(jsonString, key); //加密后数据
        String clientTime = MediaUtils.formatDateTime(System.currentTimeMillis());
        LogUtil.logError("TAG", "encryptAES:" + jsonString);
        String currentAppId = isDebug ? AppConfig.debugAppId : AppConfig.appId;
        String url = HttpUrl.parse(baseUrl + "/api/v1/report/event").newBuilder().addQueryParameter("appid", currentAppId).addQueryParameter("type", type).addQueryParameter("clientTime", clientTime).addQueryParameter("debug", "0").build().toString();
        RequestBody requestBody = RequestBody.create(encryptAES, ContentTypes.DEFAULT);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        try (Response execute = QAPMOkHttp3Instrumentation.newCall(httpClient, request).execute()) {
            LogUtil.logError("TAG", "client.newCall:" + execute.code());
            if (execute.code() == 200) {
                String responseString = execute.body().string();
                LogUtil.logError("DMPUtils", "response:" + responseString);
                // The response code is parsed but nothing follows from it, so a non-zero code is
                // treated the same as success.
                GsonUtils.fromJson(responseString, DMPResponse.class).getCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reports one ad event. The uuid and signature are computed on the IO thread, then the event
     * joins any cached events under the class lock. Fields for bidding (priority, bidtype, ecpm)
     * are added only when pgac is above 2, and a second signature is added for pgac 7 or 402 when
     * the ad has a nonzero AeIdTime.
     */
    public static void reportAdEvent(int pgac, String adPos, String adac, AdData adData, long itime, String errorCode, String adtype) {
        LogUtil.logError("sendAdEvent", "pgac:" + pgac + " adpos:" + adPos + " itime:" + itime + " adData:" + adData.toString() + " error_code:" + errorCode + "" + adData.getAeIdTime() + "" + adData.getEcpm() + " adType:" + adtype + " Bidtype:" + adData.getBidtype());
        //请求接口队列执行上传
        long runTime = System.currentTimeMillis();
        // Everything below runs on a pooled IO thread. runTime was captured above, so ctime
        // records when the event was reported, not when the worker ran.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                String network = getNetworkType();
                String uuid = getDeviceHash();
                // An MD5 of adPos, device hash and itime joined without separators, so it stays
                // the same for a repeat report of the same ad impression on this device.
                String sign = getSignature(adPos, uuid, itime);
                // Built outside the lock because it only reads device and app state; only the
                // cache pop, append and upload need to be serialized.
                JSONObject entities = createBaseObject("", runTime);
                // Serializes the pop-append-upload sequence across worker threads so two reports
                // cannot take the same cached batch, and it also serializes the network calls
                // themselves.
                synchronized (DmpReporter.class) {
                    // Events left from earlier failed uploads come first and the new entity is
                    // appended after them, keeping the order oldest first.
                    JSONArray events = getCachedArray("");
                    String adac_type = "";
                    if (Objects.equals(adtype, "")) {
                        adac_type = "";
                    } else if (Objects.equals(adtype, "")) {
                        adac_type = "";
                    }
                    String bidtype = adData.getBidtype();
                    String ecpm = adData.getEcpm();
                    try {
                        entities.put("part_event", "");
                        entities.put("adac", "" + pgac);
                        entities.put("adpos", adPos);
                        entities.put("", adac);
                        entities.put("adid", adData.getId());
                        entities.put("", sign);
                        entities.put("ad_time", MediaUtils.formatDateTime(itime));
                        entities.put("ad_errcode", errorCode);
                        entities.put("ad_title", adData.getAdTitle());
                        entities.put("ad_desc", adData.getAdDesc());
                        entities.put("", adData.getAdImage());
                        if (pgac > 2) {
                            entities.put("ad_priority", "" + adData.getAdPriority());
                            entities.put("bidtype", bidtype);
                            entities.put("", ecpm);
                        }
                        if (pgac == 7 || pgac == 402) {
                            if (adData.getAeIdTime() != 0) {
                                // This signature uses the ad's own position and AeIdTime instead
                                // of adPos and itime, so it identifies the earlier exposure that
                                // this click or event belongs to.
                                String sign2 = getSignature(adData.getPosition(), uuid, adData.getAeIdTime());
                                entities.put("", sign2);
                                LogUtil.logError("sendAdEvent", "" + sign2 + " adpos:" + adPos);
                            }
                        }
                        entities.put("adtype", adac_type);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Example: 65 cached events plus this one makes 66. The first chunk sends
                    // events 1 to 30 and leaves 36; the second sends the next 30 and leaves 6,
                    // which fall out of the loop.
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    // Sends the remainder, from 1 to 30 events; if it fails, only these go back to
                    // the cache, because the chunks already handled their own failures.
                    uploadEvents(network, entities, events, "");
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
        
    }
    
    /**
     * Reports a capture event with the same cache-merge and chunking flow as reportAdEvent, using
     * only the common fields plus pgac and cur.
     */
    public static void reportCaptureEvent(int pgac, String cur) {
        LogUtil.logError("DMPUtils", "sendCaptureEvent-DMP" + pgac + " cur:" + cur);
        //请求接口队列执行上传
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", drawerCaptureEvent);
                        entities.put("pgac", "" + pgac);
                        entities.put("cur", cur);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    // Same as uploadEvents with an empty tag, so it uses the user key and the user
                    // app id.
                    uploadWithoutType(network, entities, events);
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
    
    /**
     * Uses ThreadUtils.Task with empty onCancel and onFail bodies, so a cancelled or failed task
     * gives no signal beyond the log written before it starts. Both page and cur are filled from
     * cur.
     */
    public static void reportDrawerIndexEvent(int pgac, String cur, String in_chan, String in_chan_type, String v_name, String v_name_id, String v_type, String src, String genre) {
        LogUtil.logError("sendDrawerIndexEvent", "cur:" + cur + " in_chan:" + in_chan + "" + in_chan_type + " v_name:" + v_name + "" + v_name_id + " v_type:" + v_type + " src:" + src + " genre:" + genre);
        //请求接口队列执行上传
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", drawerIndexEvent);
                        entities.put("pgac", "" + pgac);
                        entities.put("page", cur);
                        entities.put("cur", cur);
                        entities.put("in_chan", in_chan);
                        entities.put("", in_chan_type);
                        entities.put("v_name", v_name);
                        entities.put("", v_name_id);
                        entities.put("v_type", v_type);
                        entities.put("src", src);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        LogUtil.logError("sendDrawerIndexEvent", "parameter error");
                        e.printStackTrace();
                    }
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    uploadEvents(network, entities, events, "");
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public void onFail(Throwable t) {
            }
        });
    }
    
    /**
     * Forwards to reportPlayerCycleDetailed with an empty lock status.
     */
    public static void reportPlayerCycle(String plac, String page, String cur, String infoFrom, String name, String src, String sid, String genre, String len, long time, boolean awaked, String pageType, String errCode, String vodSetSeq, String playlength, String uuid) {
        reportPlayerCycleDetailed(plac, page, cur, infoFrom, name, src, sid, genre, len, time, awaked, pageType, errCode, vodSetSeq, playlength, uuid, "");
    }
    
    /**
     * Reports one playback lifecycle step. ref and cur are page codes from getPageCode, and peid
     * is a hash of the play details, so each step of the same play shares one peid. Unlike the
     * other cache-merging reporters, it has no chunk loop, so the whole cached backlog plus this
     * event goes out in one request.
     */
    public static void reportPlayerCycleDetailed(String plac, String page, String cur, String infoFrom, String name, String src, String sid, String genre, String len, long time, boolean awaked, String pageType, String errCode, String vodSetSeq, String playlength, String uuid, String drama_lock_status) {
        LogUtil.logError("DMPUtils", "sendEVEvent:" + plac + " fulltime:" + playlength);
        //请求接口队列执行上传
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String network = getNetworkType();
                String ref = getPageCode(page);
                String sourceType = getPageCode(cur);
                // A non-empty pageType replaces the code derived from cur with a value chosen by
                // awaked.
                if (!Objects.equals(pageType, "")) {
                    sourceType = awaked ? "" : "";
                }
                // getPlayerSignature is given the raw page label, not ref, and looks up the page
                // code itself.
                String peid = getPlayerSignature(page, sourceType, infoFrom, name, src, sid, genre, time, pageType); //播放页面id
                JSONObject entities = createBaseObject(peid, runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", playerCycleEvent);
                        entities.put("plac", plac);
                        entities.put("cur", sourceType);
                        entities.put("len", len);
                        entities.put("play_errcode", errCode);
                        // Null inputs become emptyValue so that each key is always present;
                        // org.json's put with a null value would remove the key instead.
                        entities.put("ref", ref == null ? emptyValue : ref);
                        entities.put("", infoFrom == null ? emptyValue : infoFrom);
                        entities.put("v_name", name == null ? emptyValue : name);
                        entities.put("src", src == null ? emptyValue : src);
                        entities.put("", sid == null ? emptyValue : sid);
                        entities.put("genre", genre == null ? emptyValue : genre);
                        entities.put("v_type", pageType == null ? emptyValue : pageType);
                        entities.put("episode", vodSetSeq == null ? emptyValue : vodSetSeq);
                        entities.put("pl_time", MediaUtils.formatDateTime(time));
                        entities.put("fulltime", playlength == null ? emptyValue : playlength);
                        // playaddress is only sent when plac is the string "5", and it carries the
                        // uuid argument, not the device hash.
                        if ("5".equals(plac)) {
                            entities.put("playaddress", uuid == null ? emptyValue : uuid);
                        }
                        entities.put("is_lock", drama_lock_status == null ? emptyValue : drama_lock_status);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    LogUtil.logError("sendEVEvent", "plac" + plac + "pl_time" + MediaUtils.formatDateTime(time));
                    uploadWithoutType(network, entities, events);
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
    
    /**
     * Forwards to reportAppStartWithPage with emptyValue as the page.
     */
    public static void reportAppStart(int pgac) {
        reportAppStartWithPage(pgac, emptyValue);
    }
    
    /**
     * Reports an app start event through the same cache-merge and chunking flow, with pgac and
     * page added to the common fields.
     */
    public static void reportAppStartWithPage(int pgac, String page) {
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", appStartEvent);
                        entities.put("pgac", "" + pgac);
                        entities.put("page", page);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    uploadWithoutType(network, entities, events);
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
    
    /**
     * Reports a location result; locate_err carries the error text when locating failed, and it
     * joins the cached batch like the others.
     */
    public static void reportLocationEvent(int pgac, String locate, String cur, String locate_err) {
        LogUtil.logError("sendLocationEvent", "pgac:" + pgac + " location:" + locate + " cur:" + cur + "locate_err:" + locate_err);
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", locationEvent);
                        entities.put("pgac", "" + pgac);
                        entities.put("locate", locate);
                        entities.put("cur", cur);
                        entities.put("locate_err", locate_err);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    uploadWithoutType(network, entities, events);
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
    
    /**
     * Reports a search event with the word and page, using the same cache-merge and chunking flow.
     */
    public static void reportSearchEvent(int pgac, String word, String page) {
        LogUtil.logError("DMPUtils", "sendSearchEvent-DMP" + page);
        //请求接口队列执行上传
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    JSONArray events = getCachedArray("");
                    try {
                        entities.put("part_event", searchIndexEvent);
                        entities.put("pgac", "" + pgac);
                        entities.put("word", word);
                        entities.put("page", page);
                        events.put(events.length(), entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    while (events.length() > maxBatchSize) {
                        uploadChunk(network, entities, events, "");
                    }
                    uploadWithoutType(network, entities, events);
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
        
    }

    /**
     * Sends a single user event on its own. It does not read the cache and does not write to it,
     * so when the request fails this event is gone.
     */
    public static void reportUserEvent() {
        LogUtil.logError("sendUserEvent", "--");
        long runTime = System.currentTimeMillis();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                String network = getNetworkType();
                JSONObject entities = createBaseObject("", runTime);
                synchronized (DmpReporter.class) {
                    // A fresh array keeps these fields out of the cached event stream, which goes
                    // to a different endpoint type.
                    JSONArray events = new JSONArray();
                    try {
                        entities.put("part_event", appStartEvent);
                        entities.put("account_id", "");
                        // reg_time uses the time when the worker runs, while ctime in the base
                        // object uses runTime from the caller.
                        entities.put("reg_time", MediaUtils.formatDateTime(System.currentTimeMillis()));
                        
                        events.put(entities);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The "user" tag becomes the type query parameter in uploadUserData.
                    uploadUserData(network, entities, events, "user");
                }
                return null;
            }
            
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
    
    private static void uploadWithoutType(String network, JSONObject params, JSONArray events) {
        uploadEvents(network, params, events, "");
    }
    
    /**
     * An empty tag appends the batch to the DMP store and any other tag appends it to the ad
     * store, the same split that getCachedArray uses when reading back.
     */
    private static void saveFailedEvents(JSONArray savedParams, String tag) {
        if (tag.isEmpty()) {
            CacheStore.getInstance().appendDmpData(savedParams);
        } else {
            CacheStore.getInstance().appendAdData(savedParams);
        }
    }
    
    /**
     * Same store split as saveFailedEvents, for a single event object.
     */
    private static void saveFailedEvent(JSONObject params, String tag) {
        if (tag.isEmpty()) {
            CacheStore.getInstance().appendDmpObject(params);
        } else {
            CacheStore.getInstance().appendAdObject(params);
        }
    }
    
    /**
     * Turns NetworkUtils' connection type into the label used as network_type in the base object
     * and as the network argument passed to uploadEvents.
     */
    private static String getNetworkType() {
        NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType();
        String network;
        switch (netType) {
            case NETWORK_WIFI:
                network = "";
                break;
            case NETWORK_2G:
                network = "";
                break;
            case NETWORK_3G:
                network = "";
                break;
            case NETWORK_4G:
                network = "";
                break;
            case NETWORK_5G:
                network = "";
                break;
            case NETWORK_ETHERNET:
                network = "";
                break;
            case NETWORK_UNKNOWN:
                network = "";
                break;
            case NETWORK_NO:
                network = "";
                break;
            default:
                network = "";
                break;
        }
        return network;
    }
    
    // Moves the first maxBatchSize events into a batch of their own and uploads it
    private static void uploadChunk(String network, JSONObject params, JSONArray events, String tag) {
        // Precondition: events must hold at least maxBatchSize entries; callers guarantee this by
        // looping only while the length is greater. Each remove(0) shifts the array, so index 0 is
        // always the next oldest event.
        JSONArray newEvents = new JSONArray();
        for (int i = 0; i < maxBatchSize; i++) {
            newEvents.put(events.remove(0));
        }
        // Each chunk is sent and, if it fails, cached on its own, so one failed chunk does not
        // hold back the ones after it.
        uploadEvents(network, params, newEvents, tag);
    }
    
    /**
     * Encrypts with the shared aesKey. If no upload has set it yet, the key falls back to the
     * non-user debug or release key and is stored for later calls.
     */
    private static String encryptBody(String jsonString) {
        if (aesKey == null) {
            boolean isDebug = App.getInstance().debuggable;
            aesKey = isDebug ? AppConfig.debugAesKey : AppConfig.aesKey;
        }
        String replaceKey = aesKey;
        try {
            // Inside the try: AppConfig's blanked key gives "" instead of throwing out of uploadEvents, which would lose the batch
            String iv = replaceKey.substring(0, 16);
            // CFB with NoPadding gives ciphertext exactly as long as the UTF-8 input, and the IV
            // is the key's first 16 characters. Example: a 40-byte JSON gives 40 bytes, which
            // Base64 turns into 56 characters. A 16-, 24- or 32-byte key selects AES-128, 192 or
            // 256.
            byte[] encryptAES2byte = EncryptUtils.encryptAES(jsonString.getBytes(UTF_8_NAME), replaceKey.getBytes(UTF_8_NAME), "AES/CFB/NoPadding", iv.getBytes(UTF_8_NAME));
            return EncodeUtils.base64Encode2String(encryptAES2byte);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }
    
    /**
     * Same scheme as encryptBody but takes the key as an argument, so it neither reads nor changes
     * aesKey.
     */
    public static String encryptAes(String data, String keyAes) {
        try {
            // Inside the try: a key shorter than 16 (AppConfig's blanked one) gives "" as any failure does
            String iv = keyAes.substring(0, 16);
            byte[] encryptAES2byte = EncryptUtils.encryptAES(data.getBytes(UTF_8_NAME), keyAes.getBytes(UTF_8_NAME), "AES/CFB/NoPadding", iv.getBytes(UTF_8_NAME));
            return EncodeUtils.base64Encode2String(encryptAES2byte);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }
    
    /**
     * Returns the MD5 hex of the plain concatenation. Example: adpos "P1", id "abc" and itime 1700
     * hash the string "P1abc1700".
     */
    private static String getSignature(String adpos, String id, long itime) {
        return EncryptUtils.encryptMD5ToString(adpos + id + itime);
    }
    
    /**
     * Builds a BaidBean from oaid, manufacturer, model, channel, version name, device hash, imei
     * (null becomes "") and the start time, then returns the MD5 of its Gson JSON. fillDeviceInfo
     * computes the same value the same way.
     */
    public static String getDeviceMd5() {
        String oaid = App.getInstance().oaid;
        String brand = DeviceUtils.getManufacturer();
        String device = DeviceUtils.getModel();
        String channel = AppConfig.channel;
        String version = AppUtils.getAppVersionName();
        String deviceHash = getDeviceHash();
        String imei = App.getInstance().imei;
        BaidBean baidBean = new BaidBean();
        baidBean.setUuid(deviceHash);
        baidBean.setBrand(brand);
        baidBean.setChannel(channel);
        baidBean.setDevice(device);
        baidBean.setOs("Android");
        baidBean.setVersion(version);
        baidBean.setImei(imei == null ? "" : imei);
        baidBean.setOaid(oaid);
        // The first caller fixes App.startTime for the whole process; later calls reuse it, so the
        // hash stays stable within one run.
        if (App.getInstance().startTime == 0) {
            App.getInstance().startTime = System.currentTimeMillis();
        }
        baidBean.setItime(App.getInstance().startTime);
        String json = GsonUtils.toJson(baidBean);
        return EncryptUtils.encryptMD5ToString(json);
    }
    
    /**
     * Writes the device fields into entities and returns the same baid hash as getDeviceMd5, so
     * createBaseObject fills the fields and gets the baid in one pass.
     */
    public static String fillDeviceInfo(JSONObject entities) {
        String oaid = App.getInstance().oaid;
        String brand = DeviceUtils.getManufacturer();
        String device = DeviceUtils.getModel();
        String channel = AppConfig.channel;
        String version = AppUtils.getAppVersionName();
        String deviceHash = getDeviceHash();
        String imei = App.getInstance().imei;
        BaidBean baidBean = new BaidBean();
        baidBean.setUuid(deviceHash);
        baidBean.setBrand(brand);
        baidBean.setChannel(channel);
        baidBean.setDevice(device);
        baidBean.setOs("Android");
        baidBean.setVersion(version);
        baidBean.setImei(imei == null ? "" : imei);
        baidBean.setOaid(oaid);
        if (App.getInstance().startTime == 0) {
            App.getInstance().startTime = System.currentTimeMillis();
        }
        baidBean.setItime(App.getInstance().startTime);
        String json = GsonUtils.toJson(baidBean);
        try {
            entities.put("oaid", oaid);
            entities.put("brand", brand);
            entities.put("device_model", device);
            entities.put("os_version", "Android");
            entities.put("app_version", version);
            // Unlike the bean, which hashes "" for a null imei, a null imei here leaves the key
            // out, because org.json's put with null removes the name.
            entities.put("imei", imei);
            entities.put("channel", channel);
            entities.put("itime", MediaUtils.formatDateTime(App.getInstance().startTime));
            entities.put("uuid", deviceHash);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return EncryptUtils.encryptMD5ToString(json);
    }
    
    public static String getCity() {
        return App.getInstance().getCity();
    }
    
    /**
     * Returns the cached events from popDmpData for an empty tag and popAdData otherwise. A null
     * result becomes an empty array, so callers can always append to it.
     */
    private static JSONArray getCachedArray(String tag) {
        JSONArray cachedArray;
        if (tag.isEmpty()) {
            cachedArray = CacheStore.getInstance().popDmpData();
        } else {
            cachedArray = CacheStore.getInstance().popAdData();
        }
        if (cachedArray == null) {
            return new JSONArray();
        }
        return cachedArray;
    }
    
    /**
     * Builds the common fields shared by every event: baid and device info, network type, IP,
     * location, user id, peid and fixed library markers. A JSONException is rethrown unchecked,
     * which ends that task before the lock is taken, so the event is never queued.
     */
    private static JSONObject createBaseObject(String peid, long runTime) {
        JSONObject entities = new JSONObject();
        String baid = fillDeviceInfo(entities);
        String network = getNetworkType();
        String publicIP = IpSource.getIp();
        int userLevel = App.getInstance().getUserLevel();
        String city = getCity();
        String sdkVersion = DeviceUtils.getSDKVersionName();
        String uid = "";
        // uid stays "" when there is no user info or the uid is 0, so guests are sent with an
        // empty uid.
        if (App.getInstance().getUserInfo() != null) {
            if (App.getInstance().getUserInfo().getUserInfo().getUid() != 0) {
                uid = "" + App.getInstance().getUserInfo().getUserInfo().getUid();
            }
        }
        try {
            entities.put("baid", baid);
            entities.put("appid", appId);
            entities.put("ctime", MediaUtils.formatDateTime(runTime));
            entities.put("city", city);
            entities.put("pos", App.getInstance().getCityCode());
            entities.put("fake", App.getInstance().getPlayerType());
            entities.put("province", App.getInstance().getProvince());
            entities.put("network_type", network);
            entities.put("", publicIP);
            entities.put("uid", uid);
            entities.put("peid", peid);
            entities.put("is_web", String.valueOf(userLevel));
            entities.put("lib_lang", "api");
            entities.put("lib_version", "1.0.0");
            entities.put("os_version", sdkVersion);
            entities.put("", "Android");
            entities.put("allowlist", App.getInstance().getUserStatus());
        } catch (JSONException jsonException) {
            throw new RuntimeException(jsonException);
        }
        return entities;
    }
    
    /**
     * Hashes the play attributes into a page event id. Unlike the event itself, pl_time goes in as
     * raw milliseconds instead of the formatted date. Equal inputs give an equal MD5, which lets
     * every step of one play share a peid.
     */
    private static String getPlayerSignature(String page, String cur, String infoFrom, String name, String src, String sid, String genre, long time, String pageType) {
        String pageName = getPageCode(page);
        String deviceHash = getDeviceHash();
        JSONObject entities = new JSONObject();
        try {
            entities.put("ref", pageName == null ? emptyValue : pageName);
            entities.put("", infoFrom == null ? emptyValue : infoFrom);
            entities.put("v_name", name == null ? emptyValue : name);
            entities.put("src", src == null ? emptyValue : src);
            entities.put("", sid == null ? emptyValue : sid);
            entities.put("genre", genre == null ? emptyValue : genre);
            entities.put("uuid", deviceHash == null ? emptyValue : deviceHash);
            entities.put("v_type", pageType == null ? emptyValue : pageType);
            entities.put("pl_time", time);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return EncryptUtils.encryptMD5ToString(entities.toString());
    }
    
    /**
     * Maps each listed page label to its code; null or unlisted labels give emptyValue, so callers
     * never receive null.
     */
    private static String getPageCode(String page) {
        String pageName;
        if (page == null) {
            return emptyValue;
        }
        switch (page) {
            case "首页":
                pageName = "";
                break;
            case "找剧":
                pageName = "";
                break;
            case "短剧":
                pageName = "";
                break;
            case "排行榜":
                pageName = "";
                break;
            case "我的":
                pageName = "";
                break;
            case "搜索":
                pageName = "";
                break;
            case "半屏":
                pageName = "";
                break;
            case "全屏":
                pageName = "";
                break;
            case "我的收藏":
                pageName = "";
                break;
            case "观看历史":
                pageName = "";
                break;
            case "筛选":
                pageName = "";
                break;
            default:
                pageName = emptyValue;
                break;
        }
        return pageName;
    }
    
    /**
     * MD5 of the device's unique id, manufacturer and model. It is used as the uuid field, as part
     * of the ad and play signatures, and inside the baid bean.
     */
    public static String getDeviceHash() {
        return EncryptUtils.encryptMD5ToString(DeviceUtils.getUniqueDeviceId() + DeviceUtils.getManufacturer() + DeviceUtils.getModel() + emptyValue);
    }
}
