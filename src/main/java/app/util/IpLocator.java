/*
 * Resolves the device's city code, first from a one-shot AMap location fix and then, when the fix
 * fails or its city code is not in the decrypted tables, from the public IP through a chain: the
 * AMap IP service, the app's own server, then the Baidu IP service. A stage that matches saves a
 * LocationBean to CacheStore, tags it with a type (1 fix, 2 AMap IP, 3 server, 4 Baidu) and
 * reports through LocationCallback. A stage with no match passes the same bean and callback on to
 * the next one. An IOException in either direct HTTP stage, or a miss in the Baidu stage, ends in
 * onFailure. lastCode, the error code of the latest fix, is shared by all stages and passed to
 * every callback.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.GsonUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AMapResponse;
import com.cydarex.qkvideo.bean.BMapResponse;
import com.cydarex.qkvideo.bean.CityUtils;
import com.cydarex.qkvideo.bean.LocationBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.analytics.EventTracker;
import app.api.ApiService;
import store.CacheStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@QAPMInstrumented
public class IpLocator  {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed instance.
     */
    private static volatile IpLocator instance;
    /**
     * One client per start: startLocation destroys any previous client before creating a new one,
     * and release destroys the current one, so at most one listener is attached at a time.
     */
    private AMapLocationClient locationClient;
    /**
     * Read by the fix listener on every callback, so clearing it in release turns later fixes into
     * no-ops; the IP stages receive the callback as a parameter instead.
     */
    private LocationCallback callback;
    /**
     * Starts at -1 and is overwritten by each fix with its AMap error code (or -1 for a null fix),
     * then reported unchanged by every later stage of that attempt.
     */
    int lastCode = -1;
    /**
     * Shared by every synchronous httpGet call; it is created through the QAPM instrumentation so
     * those requests are monitored.
     */
    public OkHttpClient httpClient = QAPMOkHttp3Instrumentation.init();

    private IpLocator() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static IpLocator getInstance(){
        if(instance ==null){
            synchronized (IpLocator.class){
                if(instance ==null){
                    instance = new IpLocator();
                }
            }
        }

        return instance;
    }

    /**
     * Last stage of the IP chain, run on an IO thread by IpLookupRetryTask; it blocks on httpGet
     * and reports either onLocated or onFailure, never passing the work on.
     */
    void queryBaiduIp(String ip, LocationBean locationBean, Context context, LocationCallback callback, AMapLocation aMapLocation) {
        LogUtil.logError("TAG", "aMapLocation:ip+" + ip);
        String response;
        try {
            // The IP is appended as given, and coor=bd09ll asks for coordinates in that system;
            // only the city name from the response is used below.
            String url = "https://api.map.baidu.com/location/ip?ip=" +
                    ip +
                    "&coor=bd09ll&ak=" +
                    "YOUR_BAIDU_AK";
            response = httpGet(url);
            LogUtil.logError("TAG", "aMapLocation:response+" + response);
        } catch (IOException e) {
            // A network failure ends the chain here, before parsing, with no placeholder saved.
            callback.onFailure(0,lastCode);
            e.printStackTrace();
            return;
        }
        // Stays false on a non-zero status, an unknown city or any parse exception, all of which
        // lead to the no-match branch below.
        boolean isEffectCode = false;
        // 解析 JSON 数据
        try {
            BMapResponse responseBody = GsonUtils.fromJson(response, BMapResponse.class);
            // A numeric status of 0 is the success case for this response.
            if (responseBody.getStatus() == 0) {
                // cityNames and cityNum are parallel arrays: the index of the first name equal to
                // the returned city selects the code, so with duplicate names the earliest entry
                // wins.
                for (int i = 0; i < CityUtils.cityNames.length; i++) {
                    String city = responseBody.getContent().getAddress_detail().getCity();
                    if (Objects.equals(CityUtils.cityNames[i], city)) {
                        LogUtil.logError("TAG", "aMapLocation" + CityUtils.cityNum[i]);
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        locationBean.setCityCode(CityUtils.cityNum[i]);
                        // Province and city are copied from the device fix, not from this
                        // response; if aMapLocation is null these calls throw, the catch below
                        // absorbs it and the no-match branch runs.
                        locationBean.setProvince(aMapLocation.getProvince());
                        locationBean.setCity(aMapLocation.getCity());
                        locationBean.setIp(ip);

                        // Type 4 marks a result from this stage.
                        locationBean.setType(4);
                        CacheStore.getInstance().saveLocation(locationBean);
                        EventTracker.trackLocError(context,0);
                        isEffectCode = true;
                        // break stops at the first match, so onLocated is called at most once per
                        // lookup.
                        callback.onLocated(locationBean, lastCode);

                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from parsing or from the matched branch is only printed; control falls
            // through to the isEffectCode check.
            e.printStackTrace();
        }
        if (!isEffectCode) {
            // A placeholder is written only when nothing is cached yet, so an existing location
            // from an earlier success is kept untouched.
            if (CacheStore.getInstance().getLocation("") == null) {
                // Time 0 makes the entry look old: at any real current time, now minus 0 exceeds
                // 3600000, so the next non-refresh start still runs a new fix instead of returning
                // onUseRecent.
                locationBean.setTime(0);
                // Type 0 marks the placeholder, which no successful stage ever sets.
                locationBean.setType(0);
                locationBean.setIp(ip);
                locationBean.setProvince("未知");
                locationBean.setCity("未知");
                locationBean.setCityCode("1.1.1");
                CacheStore.getInstance().saveLocation(locationBean);
                // The tracked value is the fix's error code, or -1 when there was no fix object.
                EventTracker.trackLocError(context,aMapLocation == null ? -1 : aMapLocation.getErrorCode());
            }
            // The caller is told of failure whether or not the placeholder was saved.
            callback.onFailure(0,lastCode);
        }
    }

    /**
     * First IP stage, run on the IO thread of resolveIp; it blocks on httpGet, matches by city
     * name, and on a miss hands the same arguments to queryIpViaServer.
     */
    private void queryAmapIp(String ip, LocationBean locationBean, Context context, LocationCallback callback, AMapLocation aMapLocation) {
        LogUtil.logError("TAG", "aMapLocation:ip+" + ip);
        String response;
        try {
            // The IP goes last in the query; an empty IP string yields a request with an empty ip
            // parameter.
            String url = "https://restapi.amap.com/v3/ip?key=" +
                    "YOUR_AMAP_KEY" +
                    "&ip=" +
                    ip;
            response = httpGet(url);
            LogUtil.logError("TAG", "aMapLocation:response+" + response);
        } catch (IOException e) {
            // A network failure ends the chain here; only a parsed response without a match moves
            // on to the server stage.
            callback.onFailure(0,lastCode);
            e.printStackTrace();
            return;
        }
        boolean isEffectCode = false;
        // 解析 JSON 数据
        try {
            AMapResponse responseBody = GsonUtils.fromJson(response, AMapResponse.class);
            // This response carries its status as a string, so "1" is compared as text.
            if (Objects.equals(responseBody.getStatus(), "1")) {
                for (int i = 0; i < CityUtils.cityNames.length; i++) {

                    // The returned city name is looked up in the same cityNames table that the
                    // Baidu stage uses, selecting the code at the matching index of cityNum.
                    String city = responseBody.getCity();
                    if (Objects.equals(CityUtils.cityNames[i], city)) {
                        LogUtil.logError("TAG", "aMapLocation" + CityUtils.cityNum[i]);
                        locationBean.setCityCode(CityUtils.cityNum[i]);
                        locationBean.setProvince(responseBody.getProvince());
                        locationBean.setIp(ip);
                        locationBean.setCity(responseBody.getCity());
                        // Type 2 marks a result from this stage.
                        locationBean.setType(2);
                        CacheStore.getInstance().saveLocation(locationBean);
                        EventTracker.trackLocError(context,0);
                        isEffectCode = true;
                        callback.onLocated(locationBean, lastCode);

                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bad status, an unknown city or a parse exception all continue to the server lookup.
        if (!isEffectCode) {
            queryIpViaServer(ip, locationBean, context, callback, aMapLocation);
        }
    }

    /**
     * Asynchronous: it only subscribes and returns, and IpLookupCallback continues the chain when
     * the request completes or fails.
     */
    private void queryIpViaServer(String ip, LocationBean locationBean, Context context, LocationCallback callback, AMapLocation aMapLocation) {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getIpAddress(ip),
                ActivityLifeCycleEvent.DESTROY, PublishSubject.create(),
                new IpLookupCallback(this, locationBean, ip, context, callback, aMapLocation));
    }

    /**
     * Fetches the public IP off the main thread and starts the IP chain with it; an error while
     * fetching it is reported as onFailure(0, lastCode).
     */
    private void resolveIp(AMapLocation aMapLocation, LocationBean locationBean, Context context, LocationCallback callback) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // getPublicIp runs on the io scheduler because of subscribeOn; anything it throws
                // is routed to the error consumer below.
                emitter.onNext(IpSource.getPublicIp());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void accept(String ip) throws Exception {
                        // Compares with the cached entry so a device fix is not replaced by an IP
                        // lookup from the same address.
                        LocationBean cached = CacheStore.getInstance().getLocation("");
                        // Example: cached type 1 with the same IP as the one just fetched gives
                        // onFailure(-2, lastCode) and no request; type 2, 3 or 4, or a different
                        // IP, goes on to queryAmapIp.
                        if (cached != null && cached.getType() == 1 &&
                                Objects.equals(cached.getIp(), ip)) {
                            callback.onFailure(-2, lastCode);
                        } else {
                            queryAmapIp(ip, locationBean, context, callback, aMapLocation);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callback.onFailure(0, lastCode);
                    }
                });
    }

    /**
     * Entry point: either answers at once from the cache (onFailure for a time of -1, onUseRecent
     * for a recent entry) or starts a single fix whose result reaches the listener below; the
     * listener may fall through to the IP chain.
     */
    public void startLocation(Context context, boolean isAutoRefresh, LocationCallback callback) {
        // Stored before anything can fail so every early return below and the listener all report
        // to this callback.
        this.callback = callback;
            // Both privacy flags are set before the client is constructed.
            AMapLocationClient.updatePrivacyShow(context,true,true);
            AMapLocationClient.updatePrivacyAgree(context,true);
            //初始化定位
            try {
                // Destroying the previous client stops its listener from delivering a late fix
                // alongside the new one.
                if (locationClient != null) {
                    locationClient.onDestroy();
                    locationClient = null;
                }
                locationClient = new AMapLocationClient(context);
            } catch (Exception  e) {
                // A failed construction reports failure and returns before the listener or options
                // are set.
                this.callback.onFailure(0,lastCode);
                e.printStackTrace();
                return;
            }
            //设置定位回调监听
        LocationBean location = CacheStore.getInstance().getLocation("");
        // Runs once per fix; all its exits either stop the client and report onLocated, hand over
        // to resolveIp, or report onFailure.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Null only after release, so a fix arriving after release is dropped.
                if (IpLocator.this.callback == null) {
                    return;
                }
                boolean isEffectCode = false;
                // Captured when the fix arrives and stored on the bean, so the one-hour check in
                // later starts measures from here.
                long time = System.currentTimeMillis();
                try {
                    // The three tables are decrypted on every fix and assigned to static CityUtils
                    // arrays that the IP stages also read; cityCodes, cityNum and cityNames share
                    // indexes.
                    CityUtils.cityCodes = GsonUtils.fromJson(DesCipher.decrypt("Q6vpHvriN9KELaAEPDVa4vjoCQHhhRbwzVtTNXi0Vj5QeOsXsxnqtJcDFMUcNbmSujKjpeKp3vDbqpIcVX8SnebE5BVSN8b4YE6Dztb8/d4WrOzFYDmejQ8l7vqCdnTAwrWw9RfzzrKHGko4RBMX3BHLlBAAEf+36Ws7aY7Vh3BrHqh5kVv8IEiE0mZTxhJrl/XmcjobE6odp/tzzRb7dbjnhsCW0a2O/v7jb/DrzGVvS8aS7tLVBzcFb5F0dPpaanKPBbVwXlxUUijqF6+i4AeZ7PpWx0uRZdxYBKQPukzjtL42sjTbvHCRRSDp83La8+IiOZROkCmX/RoEGUxfvTWGMB/BT9EYPCxMGS6qGPBmAadL2viRNmFm+sJr+MQDLEEI7GKaIYMT34TtERtnxyfmYzf75b+g9iFaefJqUTqeocdLtAH/weGJ7F3/c/81ahKApDlq7eaVTrtaF+co1GjMKOnanaCSKHTlvqXI3FqXmd1KyPQ/IvGPAI+X+8xNAXf8DDnrhQE2meR6uAIaEnJQ3qku4YiOkny2eoe9YB5m1ZbQPKOBRaSAEe10OUMBARrvx+KnesoSNEsLvwcFaqS6rcAxzjJ2eSvklEpCBX5rvWvnUrRiEOKeahXgpylQEUIlWuevoj5gYRcTmXOFBgbDQDVcquMw+1jiyF+9DYLHu77QzQKr1isRJOOwqBSTvSNRJ+fwIK6EpoFtrq2dBIBGpFP0SfPiAK4gQcA96WHMkrSiu09kAkzvkX3xe5kQ+xXo5cfvkJzjvS7BnZ5b7qPvYE7SFCmUFGQoSsTdO1gfKXNiERCrFLNyBPsIE/Mkn9OWqoYgd18MslEsKSrZA8ce0Ut8ELQLt47sFtrl0QOFd+EDLK7xiQi7nUwDmDeZpx899EC1J+CFMTkjUUJ3FLFkmltC+2X7rkZESQPCfJf3OAx9UnzWErSduXSlv1P9L88fSpiq4nKukIecPDOdO2Lfw1CSPGvHjNtq3oTLapMAu6TXbBSCuvpPvT6pPv5RnKUu7VuvzqR0ic//jeLPaIZMClHIddIfuN6QY1XqJ0M54JnK1BGqUuYAoWZKOn2/vfL6rwizqoHfUmLgufRitnc03G8fFANWhjZuRW4cFH6SrDLEnCgWJaAhzfFwgs1LTUmjzFEyZEeFoTTaZayFdhn+NKiFiGOOtxiYT9G5Pclkei2BGsvnJv4XRjPFI5XeV5x9I26LdzkN/HNpVZh3CgAsclus014i8+o92uqYNU29D2K+y/MuOZXQI8lGH6ZGcSNg3aXcaOFlRRre8Dm/sLSs6oR/bwMp85ku0f5w/8fcGle2UxOG+PbyiY7pExS1IdYnfF5GSQAqzNliBzl6VzwYPXaBCcmdLZcBstIqJ4nmMq5wUJf7QEjEHdvmxdHc41p53j0ANEXRgp1OZZGLqyE5wXqysK+7ayxDkI7eCkyT/p+82UND7afMjlD8lMjJxzUtv5AX0h8hAljtBZ67mlTYkTr5aqS0atJ9yzkCzZawApAJbGwrQ0h7mZ/yGtIJBYol0RpQHKVGQVWcNBDdpokmxHX8zy5+VrHKBOKNMrziJdCUTytEHcPsGs7IBM0xzUMGZ7FDTbwRFjcLK2x+ctJHUu59SXXOrR7qD2FG5ndEJLdlO21Ofm2/FbY8xYRsHTioSCpGmYh6rjRSDrCOmD/yst0C9gyar2j5VwdS8RdFSO48TcLnTvul3KEuN0QieUtTbrAPD/XxdEfabnfxlljGtDfAHacOYfcwVLN8eUQ+ZlH2dZ1DnIdipidflolPtxjzx0XJRmaY0DyaoqkUbXGRL/uGKWU6xe35o6xs/kIaX3N+XwypwD1dKDY3L5cE6OalQRZRrt6f2iyiLIEgjlFwgnUj9eowevyubVYjI+k7dgCLlmZVKcPwqYBzZy809DwiDulz7y8qw4GTB7U1pE2LnsqMR2TU2WRXyG5MHDqvZIRDoSMT++yqajlsBmeH+mZDEobvxJUIVyUHFMqvpqsDY+QFQsTXL1xAGHrRqyNk3kXi3QCL93iQKFaj6+NX+eWlojLeCvRHCntHHguDEPFykRzptCeiuLEYp//wQwUtiq7PQuxosjTDhehKLgg4K/Y1Dxc8J5M19fUHpMoE84LJgxL4Mem7tVXq2kPBei4b/kphhX5PysWkCtZokwIXexwjakk85k1w/q/tGRQ1NlEc/ZE3jemQd0yBcZmmp60nXLxAYlpEXaiPAcBINK55ciN3Cg0mMahtBfVsjTvD2DYL7iRciPNvPjvrMA42etQiv+JgNOrHY9mkcdlEqHW2yhDh79qn8iNbWDtfMGx5JShgcuHTwvT33DM4/G4xVssKJb/04LhjOU1LXTWAh7fPuhsXq8grfMpAXerIKbwq+BLt3/wjm3Fi2jjFrcjN75d+MXE1qIozFTwHp404qZdu/WRym3T0u5goxGDGRFBR+OaRQBDG2j6Yqfinx2Zx7TnC7/nZ0jufVZPODGM2ZW/Ue1F0zwDkWVQ2eYAAEep5hRlGyWnXr3Nyw7uslv3dREG4/0K0uqzD74xz50XB6OhNV6pe1QWpom1HPLMTTJZPv7I7izMRnozuXZm8/P8WORL5d/5QoI7V/yCSEI+ZLCEcelyvCfe+lkYPn7RrU7i4jH2WuqwCpCAKlKh3EBP7mbDmLm8TVdO7aqJETI5weWX/3FCKHSL+0uPQbj/QxmOYxHTvs1cssIyZMGS4Vh0zrYaw5QWl1GDk9tHzlBf28RPbbk1QYvPVgF3LO60ceJp6Q+01fZiFn6bcUkHh6bpx5sKDWPnTpwVaNPg2zPtAuqcqDuQ7e3bxWVpkJSHj/yzPj34aUMUvayYiRoVsHJxx9KmJ75JICuSXfLLExTQsiyMLLxTliyaYI83ywBPimbSwHEyYV0LVTS/CiA5D6+qZftfun3BVAYJGfnLf8XXmzGs2+tTwdha8QX4ZIHjuAxo78MGagTm1eFl/bU9RNIWTr/LJb4dWYmg0rYSmHFWUCa+0jE3xpOpgrMhdhgl5GlNB8EdDk9txvM/vlcMBCaJikbSiGACneZd+VG2bahp37dJOdAnEeCIKcIfbo8nv/UKu2reiXGNmf7PVYtqdIW9OE3Xbxhr27+rWELEmBdLzO0A6ZRTMK2CQjq/QIrmdWJPDfUWpVKqP35iWbanS6YKr1TS3/NzJ55VoQPnVxLTzj1WyOscstCt1nAWQm8XuKpLtdRjQjGBetsHuWM0Z7SOaIKb0RSskTvO7hPsP8qH9sV70vypL2jWBauk4BLg/ATHQjqYhiKE+3KxPagA7CO5KFZmkGK1F04+BGiEp8VBNjvfmkD92j/8C4vvGakE3k+eA5zixVJgUZ/DELCMRXY5TtibDUUR62hW006/DV2is9Gy4kAaHyA5twtYP56PCSh6hDCXxMDi9vO3s8bLhwCDL0nrFHLpfx9HogcOmNb6Ww4tr"),String[].class);
                    CityUtils.cityNum = GsonUtils.fromJson(DesCipher.decrypt("CUFn7hG62AYqHZzvxTuwkNh3OvlgJzWvsX1HU8jIDoXjQ+6s67ks9NCkLAJiQg3FijHznG7vf5iPWLQFEWo8az2FNnfNNBZKPv+npt79w/pIgdeRHy2j8DMV5GwbMKIe531m89YsX+ORawT0Yen7zOK5XGVmxGAApidplS3GfGZTu9ri6XZkb6747EC5M+aZGiZg62BVaw+bJ2pw/2SWOFhgjujT+GJzmG8LYXRq8+2NA1sQmLIMdSTBPtbPaiwAp9sRNVyzA77o6Z9/ddkn9dgjDvqhDKqm6uFjsqyLlguBfyMlLIYAhdEe/VYk4hP3IpM7m7ga3jEKJqDhzIMnGRDw7tD+Q5jm8gFy9cN6g/KZDUvfXB1zFkIdDQM90TJe4Q1Nsl6bdEgFNicAgV93e5+ozzqU4d4il2Rv8zT9rqghXsbIUwEPeLcBsBiWg02ebMq8kzxSJqOSgaeophyiw4iuf11LBsbgORNpR59YJeTysSKL9+EITtG2bfI0VTR5iEjtdKF6/o3TXd9jAIbbD9K1PuvvbJ0wc9ZWcxP+hfaTdXCTwwboJ0GowyE1CBYWQ5uekyZzT7BoNSJ/XwBNaCS+9bRgAJgTYdlE/w3XfdYVD8MRFW42bAJH+jUJtTAI2UNvXvJOzO+RTJvbD9h2Pr5JVblzhBXGQA6M9lDtVnxEWWXWfNrdgLnefbUo3zvrmaF7DHtF875r7HW6r5nwQzBiFHtBi9PWsLeq3tC/vByTVCybTPWNk/Yd1A5K/7W0aXd9lvyfb53l7j8u7IkgjktFPUJ7kJeI1Vqbb5ljVZBt6LXNTLf3apqLUnk56hzhpfjnniyf5K8HmGxAUShP2I8JcfoRfX1hv/JdJhMr8XIPjfg3TTbEHOxxDHVzpk7w+nWJbinmBLfCHqe5p2Gyq+mucGchSmHAEjcLkBrZSkzee4HBQP3VAr506NdnZKEzBTTJs+Eqb5bP1fxH8yp3JnYeninmt2n+c8O34aFqdbGIljwojruNWMr9vgY9XWA3V38ffCsCsAUGOguH6hIJeGEgbY125peWJcqNMIx861rDhrmsBbNkGi4exjr+wgVO+1NJQUhOv7XG6MAD3U2B1e4Nh2Gt5T42lhknKlypSYl44SaoFWwKJ6EEr3WSSLZuc7fFuQCEOytkoYb6O/lpc5rsVJbtosAxrOPdavMk0fsE6NooHMRvT/DhxIk9S++0OhU9pVhF9qJxMKrdTnWlT6WR18v1bU2ySsUIg8PllBOm59AimwtJoKt3XKJJ1T6uPHRC/4vR3ZrPb1SL4xSskQOtjAKBSSgwedH99KP98Tt5RIV9xJqnQXW3BMn4GZk6YaJToJ50xA4ac1REx4wWOdAtFOQ7HxiXPjeMp2z+AXBwGBOI2tvd4FQE/FGJOeboou6O2eioYGn27qby8ukVZbzIWSSB/Z1mgXzxQwd+eM2N9Y0tmcHlmzOmm0k7detrfyFdFSOjZd53dbX2tQKD8t1sAhdHLN8ATAA4IlgEhGAYmhH7fCSY+ZKkmpq4BHq0qfCnZqrWaA06vucCqMuKf4jguB50c26iSdVZNapUa3Rv8KNOPTluxPeRR6VabqqdFk1HX7oGS3Dqw6NUfGkQaeH44T/lTVmv7G4+pQXM5pfMlFnco5TIez6rIFkCAankqcdqNHZHT7pfV2oUbjUiCkkfhv3AmrI2U4jeCiumgNqObLLCK4SWHvjPIB4hUnajpSHg2He3KNbZMF/tz5J9gq5VnZOIlW5D17gLbbyQoJW3STRywpJ8UY29YhRwsV0T1so0SVEMo9tvI66jk8jD371vAcEMRyHpnpTX8XmNLBTuytOvDpN40NldAZEJNa9FSZww1ECmVw5kTNYC8NPTydP2XHolTZxrlC01qM9RdhigX6cY8fsyr8qYi8GtL0HR/BycqK9XUB7AWFvF94Mw7Diq8ZrBWGLdYLOcn/dRoxxQLNCqXwpo+knPI221JTBJqjp4iFcw86FSrBIDzmXBRB2GDZHPN7BbdYgDibDcx08uD1W7YbMgBkdPBrRZ3Ib2bVFLInYCiHpUWmRWy6D7oNnmpbXP134rwr0HD98F+c+gsxFOVQ7BL+94tKtorbBY/IgYnX2ikC/in6peuaRH34mboIiz1kToCoISwQ0c9b325owN/X30gqRNebQoaLSoVx5zT3gfl2ae9Os5+BuCDk3DFCQ4JogLHdvtDYlrTu8a04KhfBwr+BrkHOLpui+CEfHPqgrelETZcsXJAgHHr09wmZccPlYDcSJNBuBfFUavy1WGXfirvvVANFnOHUcLhsuHc3cQQfBqyrv38gMMaBfnlruNWw9yzuLF4MOKDbWePQttDxjku1fAytuzhM3QKSckdrA9OFIfD1bjUE9iivuifSGX8TXt95WkEEPJSKQRWDng9/MUmAGmVKEbVW95n9yejKvSGqmvJJDoyPRDSGBuOmHVMJJtQANREKV2S77bGBV7rqOkeVVml2Bwv2YLyfDr2tcXpeIE7GHjC4G3mWTpQBB79hUJvKwwRaHXBxo2JDDWZHDVHIGBMz4QSpz2iCCq9uP8wZKTMR+EQL+UlHWvo7LwMJ+F1lEkqPHnIIIPeVWYpxiHUqjrQSM6SIbFhRfSe9UhJIU5Xy8d4yS1JA8j2eeJ7bQT5dUKxOgVdIzV07F11rxz0FfKPEiYrzsF2Naf4KnJscaQs6JGVAy4KfdgSiBtJe8eT1hmT4pIA0P401ctIpkckJG5SJHJNLNl/OEpzrrb5lf3NKMRsO5ZIIIEvW3v/vj2DSTkiItIwsp/FPRT3bTgoWIxoc1OcP8RlDnBaTzXmaDA2Hp3NZUtRfkvVeh+E+RXm1xt78/6A0gpHGlzv/SY704aEfHtWeeOao+ejndFgq3b4DECdC0lP9X0CUKKAIxkRshrzGHlPvTyw/SsYTkBf2/AgH/2pWcW3WC0wTh3tDQq16alEkz2rPbnHgHj8iLCd8fL9zibXP686s1Y97ocOC7sHR/pBVSL8Dw/xNLviJ0OOo2X9ijjikSFZ1Q1+n45XzyLVWMYT5PZDldsgbPxlVQUNfpJvIinPTUUL0WCACcvwPM5zGw/Zwya8lQQUAbXJTUDo9mVQxhDaSc//CWEEWWoFIzBo8gqB/2v319AGMundf/RFpi4W9mektqQeqih6F6rUO7uNqxmUJDBoMvG+h6JRACZ2FnEX95X3SaiZ0Ncm2cnYXDH2oiMJtnbu3YJESvoPzDlMKIvSqRI84mRy52OleyTJLol3UeKW3QhxDl8U/YhVBLvvhbSwtpfhQn3TJeZI7v/oGq1SmxYi3pYVO10P4a58MwcFWUJiYzMx4SuTXuDxlYlOUaBWoL3W8lJu+DUvps+L+jJYqoz+VS1j9FkCbZbirqBf4DB05ck/ledSpHaHDkGio1GpsTuJpgmVorf/YxuT8tizS+jogP17chQFTK6frvhfDM0232hqqBkivUoCR0IE0PzaRMdiH1Gsxn8fwU8wJC+ykLl1F5/JVrbLV9GkLoqK7Z8OFRsvXw5tH3iD5IXW9Wg8SLhQtiIz+Sb4h8FxNm72xzgrED16ikEmHNOFGFhJ0AJ+/CpG+IhdgMOyINgS7U/6KP4Q9aWF51TZkumrVVRsnxZRODT9Tbi8e7xrMsWxwBqREEDaJcKqTU6xMBdtc+klHGsAJudVCUFpd/FMoyfGIdoM1VTL2mbGj5uY13cZCUgt1UTJsaH3UIkA7Z+fRtfNeuLkdjNu1T6zTfyRk7BRZKFqnWIhxbQ6cVR5cz2xFB/fWNu7FwEJdriTfXxLFGSWBd72cd1qG3IV6d52ytTXlt0CRw1hi+REBteXxqNIzLnKV8rjR1ThQg/3H7kt7+dIgIoOkk7xAdNe/DlYsW4q/Ah+ojEJLJZnkv6W2j5aHq9nsw4waSHqEaUd9KF+Zk2sV4fHeDkTtaUltmi11XiP3JHRxyzkxNRNqaOd1gjb0HNJt5Nik0paM4H55QopULsBDoK7ybW+zcrS5qPXBVvaCsxj9+uoKkeG9JLRJdlSzViJABcFjmPODupMl8SZF21BCe/o3vp312aceL7CnTne1ZehJjuh3/WuIGAavIm6yn2rNgNoF9JxJZKe0opmNFUMZQqiHyQNK0H11ClskziDYAkbWNSHFU8406R03J31yDFFBeH0vEDx35UZbv7jWQFvI+Eln6XXKbVRZ57w74a7oOgXQc+eR6x9ipfq1cL5tMi6vPh8wSy4buNrguWyRpXCHhRzuoF5fGfMd6LQSBj0yic/6f+o5N/kSMgeCwknuI+OTOUVX1D9aSYYmmAWTlpBFts9PDX3DRKh9RcW9WIvvFKQ74VvtQIvVsF8SGBwTUWLchp4EvxWK2KPlENFRUcIdI8R53Prz4iABIVtWeaQLPjX767vOVMiQpWvL2X4CUF4GgG2qllbXKIlJZMiIipA6992iIfoGogRPRJpbqBuTh3z3DKoIgUZ+MLj1NIA5RKuiNvmWNmx/B72qoidxWkwkLLT6pU48/hiKHj0iVF4jhZIOEiJA=="), String[].class);
                    CityUtils.cityNames = GsonUtils.fromJson(DesCipher.decrypt("e4op1TbomrnZw9yqR/bX4Yc/d9wmwc0n975iokm01sORfNeuL7/2J9OaVgusDPGfjxAkGI9TR87MXw7wnLrwRyJyUPnUfbpF14DKJ+TybvB20wGODxFTV3ALB0icykgHg91F0+M7Aw9UM8Ckf5q9F01cM8kctZoqi3CP/moWEBoy21PM0wiDZ9blF2tY9WXLnEk1WgDcbw+ssnN4q32WFwciDCyxCynIxYi3gAwoC6eetlcYbITAjfmKCXqSf7t40DwRdoRHCU7qoFpTDDTox3hgOTd8exH2J8jVdESomK7DtGP4kok6mWta8i7IPhu/8uws7l4FWDICdHyoE9jUdU+PQi7X786iE9L2uWFpFJF/EB6eYcarJXQDlI56oheQpRCXDmk0a4d058wRfqDGx8fE4twB06GaLBFz0YRFqs7BW18lFe8gGWqTFwSwzrPoMCF2r9q2w5EdqgtUHHbYmyXiIa7EBdEuIEZOvpQgi9iPLqBOo08dpqf+YBf+B4D8m08+YMX1ob6FgHgkYDLG0jGKh4BYAogz5Hq8J95qlX9GpTmwMdatqkf0pWxerd3qAjgYm0XpeSfoNkPKakU5Ain84ClMVC2RzozGlWN2/wCAk3Ox2nLvilmy3VkI2VIogkXOstURZNkh8BCLRo03wARqEUYEZUTK4yzgAAVbnAr39YPRH8/P7Av7sYDpLy4uiUGpPIsb/bRROSC11q8gwoU31T2gP/MSUsvO7vabThgLrQNub/6yvkTU9xZSHnuHPEvh5cMllsG8h0RCQhSx85oLReELiO+/nOPo7q9Ts7Av6zZyzaBGY8Tfa03J50SKX3/dYhOIy2OlFMGf8a3xpxj720v+lfy617Wngl4o9jbtK0TuA8jdbsAJVYN3DnmPfRN2bmncAVXBLt98hbJGeX7o2ycfLKI5V8C0GGBuhXxTtYP0YkPsHqwR85xuFoRvxaVBRPC0RZMHuP2bwqwY/j+2LWc8Eq9el6jAQ9itB2x7hwCyQgy1U4Rmgt118UwQxFJtN7Xc1zEv1LS3x8ghMiKaNtPjJyLdWf5QnMqWHlDqJwIUWOWNff590AkAETEBlv1RHWWcHeolbG2N2YDg5+YuTcJl2MuJePvC6Jea/0xTRe2wzZG2IvbVa71ygs6M1WYy7+Pr9DEPYtvAKSWvFB9QVUQ+C9TmPhFjhAsjXQGwSMQjHe6MZzdL2FyGhZ4ZeEVvJPpGt51xq3aojiIM2hB7GhhyOz7gSWy/wLCqYveexepC9gIUSQ/31KSoosY+NUi8oGKSfrTJ2oD3pblPLUwSu/L4iGT9Kbg3scz2pY9gMoOitZrpNblnq7b4vj3fpZoZO/6+y99UeqaTQBXXt9uu1jYMzUauKCO4zAYJH3+IzgW4CawFuz1ZWnLE3fAAXzbCsyR7+O4Eis09Fnsi2GtZ0IOylEyOTydRuy1/EEH7wyTcAOv8ecMa7jXAjeyYiSbLITCPBDcN9bNvgSfhs7gjQZvhNZ7rHNps7B9UpP3n2F8pDtx2SpaXTs/+V0JVkkqkwgr6SR+hGhsRgs218//o9dWdRiKNKgduCczIiuyl0kNGPr/ZP+f2Vc1QpLcp5jAejoI/zUCAQaUUm622KZn+EUDW0WNnNpCqba+18eICiYat9aKE4yURqMFpyxyjopEY0Kv7kE00yfGWnwNrNdRaScnhwyEYHLzDyLmdFR3GuQFNq/e+wbya3JhO9I9l7HJAggSMSrRiYPud54UM2fM7oPLAi3cY9XeBvN4Bp5Z8/vBqNOQlRTjaDsaU2Y4ObjxSgCkxcw5cgHOY2En4dOmBViacjLBYia56DndJ2h3nsmHPlGfcTO2eEdX3InZa0zaARtY0LmHQ0ozcxD/vn1XdS1o1m9DCyVAc8QJpoVUJUEXMgXnQt9l8F4kpI2pRmJQAr85uAylKMudKm8Wy4De9DwhPDzW/5Og4tcUrmcDLjERkiX170ZeE0gU8TVsn6MCIwXuuPbtBVp9LZKJhAJ5oCQlYX3HY4NJBUNvotk+ZS6Sg9FrJXPRMVbtyymevCJYCJMlEfDDkD9BQmHYCpe4vEJHeFXfaBpCQpbD+WhBzAG02nYKreyy+VrlipYrixaZCzDetlj7mTxA4c4h8G/PMz/KvJTbnT95U1DjtdDR7KsjE/wX4LVgT0Bxxls+v6Ep/nNgUQopWdFnVDO+WLrsBTSaQFZ5SM5xxUQNxZgvY089JPx5DAPX1T96Z+VGKT7Lod3TnzHwU4JeRJc7Um62eYv+IDQaVSTHFpUOKYCOWIdVkyTrwSbhG/WNpjUcf6t4i9EIIu4ZccJW0aReYIE02qYMricgka0vbVYlEI0MCtXA+2jtIfD96IUxF2fSU/agIkPbKUWLjZ5KRlj+vZR4rxEwLsNz77YhwMdQkFeUJ7HXN33ZG/qcxAZ43kd6z36bODz7mqwEZYOEg+UkGjfJxF9L01uh1ddHANQHXcu4RMTq8Z4nFq7EDp5+pVMBoOGZ2LGb5BvPsmDUKp4gCGhL1VIFE3NSJLNhtG3MOKK4JLkDrjyRa8NAX0h37VT63qHjXXoK8IMip7aRlS+94SURoeDBU8FFaoO6Ex37LwdBcPd3MTxdyAf8LxCBgGlieZnUUvGjglIgwqsEIAsrT6RApZNZnsFVSCjjWp9wux9kCW2TrWhSajBaOp2LgA6L83m9KxTLPoFRnufVu5M+gf9FXe2iTw6Eox8weGqxCgad1Swr0Z6ZiGSmLvsgbAsQIDrHVt+ULNlBF8WVgNH5xhPutNDZkkRfnZjVyHBN4EiTsOb6GLu0joQUrYGiehB587ckjkeW+S2geLe4jCJAZPJBY3doSOQKWB/dJA1g1Q4a4NL98i0vhiiUiJcTGT+YfFtcO9sK8b7/LZ3DNxIFa1X1lD2VmD2ExJjU3SiSEvepClBNG8bDP9CzeXC/qlYM1qKnQ7VsC8foeDmuHoGsDUDbrnfjh2q4zqVC0GdaMqv95bidGRTOLsN0fNPABThP0uAoJY7fhRvxn2oQRjZ/RibP3u4oihNFVMkOf4cq3u4dlG85/dcVf21GNVKyu06mgkyXHYOnaPwemAXReg6dBT0sXYeSTRubtFmX9HCTWhvHeJlVTYDgewzdxwbPPWsME0dhjY9p5p/zxgbhWGyk7GqjLiqECqLt9gaF1fyueu9PYiOPx3SM0UvpV/5fqBjvqcTHfvAbhZzZI0F8yXn9OxWBzPipX0SmVMtfTJCg9XsmnEbB6iNZ47Xvu4MZILuklR7iF0jMeNhk7/Z7RRuONGe85MD2pC+l+soxKeacAEv29H5qkvwabXbG57vShK3n83BCzlIcSsNGWt8DrkAjChNyUYx/4aWj4fvHeM8RPMfHgMfv7F2UiFRPVcp237E6oEPo6d9z+wKSRZfPnU/hTIcb8KaRzbDJyztyL6JfA3MMUkzIAiPg842Z3vMg8Zd7SBF2Ly41PK/rS01RDm1Ww4Szqw2TF1vXf8LAO3gM+LoOk9fXMqVFhUYiNRN148ptFLmqR5G8SQ8TnRhrF8jkvJ2AhKz+NfcbPmz6RJUq17wQLcO94KRi4HQWfDylnCokDkMj893jdXMLuA8qbjr5mTzo6OvZdNxQJdWK+t4fFG5zeSXd31T4pb0KgFgQtArJd3Y6TTWWbtgY/RI6gHvZQu55VaztfxWbCp8qQdEyD0KwdVGThBfPp9g6028yqvUJBrl+2HTzQWxgYFTQy9ILsy6kU7l9/d9YyUz55KiETRXSA6klLYDm+5/uvgLQ5zu81keB34VSZSov5AYOxb7pDJVstnSJwgP6moDbsWV2Qr1IWjtoSC3bawJggF93yaSL1m9V9qxjmIjei/oJ2xv5WLkgQJ6v+6GNbo9YqllEEvlG+DjCtSTd+UFNqXD4ZJZzFNVQov1KxCVqlS8xpjrGx7pJCkGw7B8cxyO2jA7eyjkJuh5pQatKvr7bOEw+Az8Ojp+x26dkPuVb+mReLgxh9wg+97RrZ5HmH8wKC32cwYCInd9bMkOIRbLzt5qREPijebeSEWZLExpPxPGBNM98M/yS6jqJwx7SPVi6Sl2Y5Ny9kpSp1VJ3BheZVGkQafvrni+9KCjFLqDE4MN84dh8tXy1XrONdcR5NYMS6M/6znZOFWlPglck/2j3rS4vcUd8ZvcpPuPt145Suuj27lKXm5EwjgMSeqb/raw4n8O0eqgvTny78QC6tZUMkxfqYYXS+LS4YSVyoGSJWYA94p8ZNlVXMARl/2DlRQ+EONZVk+nvUZFj40EFPj/Jw4ypln85dRjH1PD1lqQCAmYY64ZTe0Ly3rMleb8we6hwJENutbOuBBl6UykoXMt7Ao+QVJBpmW64J31lH8Rq6DxO5SD6zyvwcF38n6d6ZtOdq5MrPbpoTxIJSTtXI+AeeYXakAlU8zgpPBX+wz6eUwc03zK5i5XbSwpIogFplnDDT/8tWi7cCF9TloiArhUcZeIgMlLkxKLOYnMtyya00h0knGJ9WGKxn2/g835jubTYjnWQN6EqHppr/ZUxaQqHHg4IqK3AujJ0Ee5HYCDvNpmyuUh/cqQhsYR2vuIE1XiFU3UVDy5QkCqe9CF82PUVahQwFWfLbkGgslnPHLWCYHfPjq+deLQpmACzoFWS6TQoj9IARhiXW/hffyTqO125zeZ9cKDHU9S76oWSdl4N1EvkcSrDCwTG5ixWSGJsneWcGK2N8OM56jdDgS5BYHgmM2ijMpSrRS6NcSuQ3wnloqPdk1n7B6jV9TcpNmR4dKA482ZfI8R1wPkGGUCpeoeTx6z42PewIkImr46RFDe7yVSPqiIAFfz4QSieoedA9yNVn8w894OkRbSrvN0oisrsHp/gF6QNuUlndoVoApAz8wf46Hd6p+y5zpUvtnagb0cU6tO8/PaJ2RAPxUQzDNd6D6oErd2jivwlm53VhzYtiL5lqOV4xAB+vrepwwENT1Qt7HD9UVC0yR7ALsUMZkLUMDfUug3URBG5lMNigoDaoD+KMCurMJemcDPLYso2saiO3RovWjmUbXEhPgWvufSb5XPiYmJaIv1HHzro46IScn2f8wf8Cm4wCo2LDfVaIESVBrAxiuZMRYFbRa+9GCqCkc9LdMw4U3jMM/4+YFmWxXbh81RFP6/EYX+FjsCnxXaVmwtfc28Ztg+onAKNBP1TNb/FpdNH+iJkuqXtReyQE5ljXewNB6luYHq/UUMAUGVwgsYouCCJIQR+EuGh9+NVx8ti4RdmTUamC0V4F9nu3dTa0MoKj+vFewoq+H2NIaomuj/0+OZ3bt5Mlg5R1WMbeLeD2kW9H4vBjydtJYsbtbTjjb67z2iQQIpOoXAzKjJ/RrdAAn/Pv66JxYfFfrVl8r1+/dDmOXZvzESgAbM85ggEPrRJsEXqtblU3RNxinikrFWSVjmMAAnK7cz5AxET+VU3XwU9BLrcJYumrPqmNiBxun7l2WMmYKlkmat+al4Ut4l/2KytgJCkEQnpcnByIDjug76j6WFdfHEq4GGjBRITTE8lHLlXctIkCa3bRipSXy4sY5eDsrD4phAKfOtlzgFqj1hiPXSYJfXDzAvhAUSUKhrkLbmrTVsbUpeHO0115fc2oNXHkq9hnTanK8V4zPotiktD1qXkrBqVJvEySZ5urQFrdz7uM1c50Df4jz0yMYvXsojEvwxed6jk3npVomW6TskfDyO/LLurFFiyRBPTLlX2o+XKb340NYAhtHS7+g9M6uJ5LHgIm2z6FHO9YIMF0ATzd1dB79diqyCmkVZhBqoqxSZVu+H1mAiy3d/8Jrse0T8bfNkosCfbwee/V7iV0EtG1ZECkUlF4MnLKVTDCfxSdH0/yKS4jpLvQRkhZXuOULqRx0iOe8vfqed68/o5OU7ZdFN5dTJSctUc8Hy62lJtry9R5SNHwacZMbkymEz0MkvkSA2+M5VNuxTOg+CFyrKNz8fMoEMFb3J1Uhuja0MpWnVxFjwL62ka1loI21fSOl3RedIH1OjL26koMxJi2vYBpn9+FaC5gaF9a3a9xhIG0LbskF5RRkrvL8Pma6MeOrp3/5VTtaXTKYlU82PhZfEbZl0GI+/8WS1XwuZq82Oc3AnFoFISbuaF9+QEsuwh3Hho/jazz45xqdPub4AVSxrjoCpfK/TukNriyp8O7zXM3dA83IgcitOys7WSwwYigCvow2HygfUEw4g54OUY+WVYNseYhEc2znQIqkb77UvhuFE6G5jLHizgzHlp95yt0QZNU0oEJMqnolDS/lNU+goBQYYgsQ7KS9fNu2cSHG9okAuf7ijtStq2GCSbLTQ5hEP8piaFXGm4NhsWjG/5XzLxfu16Ce6roB9m3V8zJM6+E4XAIiAlU3JXKNyzpID21JHxXPhzWtk4OYBykTOJlCMjvkMK5CcEmyiv4JnwrwgUPzzHUXzpQNfGPN6RKQfH5FnnpAt/5FADs2M6EqVehTFjEi4sEbBdZRGAkY4A1ZaJr9Ckj1jFVAPSIyojugE6CsxOf989fbDPhI5NxMq6EfrXinq+p0EV3sWsydW31/X4mUWt+Fnzjf6YxdEsfmS6mXO5uSl5KlXhyOqXYxNGJJDvKWdOZMevjdEDTF0W4hHxP19r/GGF3cJL1U758mBvzj07bUNyqMWb0FPk4Ba0pkw9p2uOawfiNg6NUvOEV5/5Wmv1cneATnAwaCON0N/y6VvwM8N/lVTlyvdfD4H+kPhUPoOZs3IY3emwFmD5fjT8H+bFgVNop9huyEnYDIL21NKLnGNdLwAJZl6ATyf5bPNFug9ruPTAAGcrFFAGM2CP7sAecui3RaiPok588XCB2hiC5VhJjX37j3CX+q4CPcIb8TBDidQxn1zRoLNNBqspwa4v9w4zOHTbX1NiJNNWMRdsvDMT0FpCtwA/kh5xsS7DVx6DxKO+ED4nSoErGNml2h0XLtOAg2IasJX3bvJSvz3PLTEpWwG2AthYp49qcJdbEJ9Kly8B8/IE="), String[].class);
                }catch (Exception e){
                    // Tables that cannot be decoded end this fix as a failure.
                    IpLocator.this.callback.onFailure(0,lastCode);
                    return;
                }
                // A fresh bean per fix; on a miss the same object is filled in by whichever IP
                // stage succeeds.
                LocationBean locationBean = new LocationBean();
                locationBean.setTime(time);
                // Set before matching so that onLocated here and every IP stage report the code of
                // this fix.
                lastCode = aMapLocation == null ? -1 : aMapLocation.getErrorCode();
                if (aMapLocation != null) {
                    // Only an error code of 0 is matched; any other code goes straight to the IP
                    // chain.
                    if (aMapLocation.getErrorCode() == 0) {
                        for (int i = 0; i < CityUtils.cityCodes.length; i++) {
                            String cityCode = aMapLocation.getCityCode();
                            // First index whose code equals the fix's city code wins, and cityNum
                            // at that index becomes the saved code.
                            if (Objects.equals(CityUtils.cityCodes[i], cityCode)) {
                                LogUtil.logError("TAG", "aMapLocation" + CityUtils.cityNum[i]);
                                String province = aMapLocation.getProvince();
                                double latitude = aMapLocation.getLatitude();
                                double longitude = aMapLocation.getLongitude();
                                locationBean.setProvince(province);
                                // Type 1 marks a device fix, the only type resolveIp compares
                                // against.
                                locationBean.setType(1);
                                locationBean.setLatitude(latitude);
                                locationBean.setLongitude(longitude);
                                // 记录经纬度
                                App.getWeakInstance().setLatitude(latitude);
                                App.getWeakInstance().setLongitude(longitude);
                                locationBean.setCity(aMapLocation.getCity());
                                locationBean.setCityCode(CityUtils.cityNum[i]);
                                CacheStore.getInstance().saveLocation(locationBean);
                                EventTracker.trackLocError(context,0);
                                // Stopped before onLocated so the callback sees an idle client.
                                locationClient.stopLocation();
                                IpLocator.this.callback.onLocated(locationBean, lastCode);
                                isEffectCode = true;


                                break;
                            }
                        }
                    }
                }
                if (!isEffectCode) {
                    // 定位未匹配到城市，改用 IP 定位
                    locationClient.stopLocation();
                    // The current callback field is passed by value, so this IP chain still
                    // reports to it even if release runs meanwhile.
                    resolveIp(aMapLocation,locationBean,context,IpLocator.this.callback);
                }
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode, one fix only, and mock locations refused.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setMockEnable(false);
        locationClient.setLocationOption(option);
        long time = System.currentTimeMillis();
        // A cached time of -1 ends the request with onFailure before any fix is started; the log
        // text marks it as a simulated-region case.
        if (location != null && location.getTime() == -1) {
            LogUtil.logError("TAG", "模拟区域生效");
            this.callback.onFailure(0,lastCode);
            return;
        }
        // Example with isAutoRefresh false: an entry saved at t with a city code gives onUseRecent
        // at t+1800000 but a new fix at t+3600000; isAutoRefresh true always starts a new fix.
        if (location != null && location.getCityCode() != null &&
                !isAutoRefresh && time - location.getTime() < 3600000) {
            LogUtil.logError("TAG", "1小时以内不重新定位");
            this.callback.onUseRecent();
            return;
        }
        // The result arrives asynchronously in the listener set above.
        locationClient.startLocation();
    }

    /**
     * Clears the field read by the listener and destroys the location client. IP chains already
     * started hold the callback they were given.
     */
    public void release(){
        this.callback = null;
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    /**
     * Executes a synchronous HTTP GET request.
     *
     * @param url The URL to send the GET request to
     * @return The response body as a string
     * @throws IOException if an I/O error occurs
     */
    public String httpGet(String url) throws IOException {
        // Blocks the calling thread until the whole body is read, so it must not run on the main
        // thread; the IP stages call it from IO threads.
        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute does not throw for HTTP error statuses, so an error body is returned and left to
        // the JSON parse to reject; try-with-resources closes the response after the body is read.
        try (Response response =  QAPMOkHttp3Instrumentation.newCall(httpClient,request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Each start ends in exactly one of these on most paths; the IP stages call onLocated with
     * bean types 2 to 4 or onFailure.
     */
    public interface LocationCallback {
        /**
         * lastCode is the error code of the fix that began this attempt, or -1.
         */
        void onLocated(LocationBean locationBean, int lastCode);
        /**
         * Called only from startLocation when a cached city code is under an hour old and no
         * refresh was asked for.
         */
        void onUseRecent();
        /**
         * errorCode is -2 when the cached device fix already has the current IP, otherwise 0.
         */
        void onFailure(int errorCode, int lastCode);
    }
}
