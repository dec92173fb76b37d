/*
 * Builds one shared Retrofit instance for the app's REST calls and hands out typed service
 * proxies, plus a helper that subscribes Rx observables to an ApiObserver. The enum constructor
 * configures an OkHttp client once: timeouts, HTTP/1.1 only, body logging, an auth-error
 * interceptor, an interceptor that stamps common query parameters and device headers onto every
 * request, and a host-rewrite interceptor. The result is then wrapped for QAPM instrumentation.
 * All services from createByGson share that client and AppConfig.baseUrl. Callers pass a service's
 * observable to toSubscribe, which routes it through Logger2.bindUntilEvent with the retry
 * constants before subscribing.
 */
package com.cydarex.qkvideo.utils.network;

import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.cydarex.qkvideo.App;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.AppConfig;
import app.net.HostRewriteInterceptor;
import app.net.ApiObserver;
import app.net.AuthErrorInterceptor;
import common.core.app.util.net.Logger2;
import app.util.IpSource;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.dmp.report.DmpReporter;
import common.core.app.util.net.SslConfig;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类
 *
 */
@QAPMInstrumented

public enum HttpUtils {
    /**
     * Single enum constant; its constructor runs once, on first access, so the client is built
     * lazily and then shared.
     */
    INSTANCE;
    private static final String TAG = "HttpUtils";
    /**
     * Assigned only in the constructor; every service proxy is created from it.
     */
    private Retrofit gsonRetrofit;
    // 默认超时时间
    private static final int DEFAULT_TIME_OUT = 5;
    /**
     * Read and write timeouts in seconds, twice the 5-second connect timeout.
     */
    private static final int DEFAULT_READ_TIME_OUT = 10;
    private static final int DEFAULT_WRITE_TIME_OUT = 10;
    // 默认请求失败后重新请求的最大次数
    private static final int DEFAULT_RETRY_MAX_COUNT = 3;
    // 默认请求失败后重新请求等待的时间(单位秒)
    private static final int DEFAULT_RETRY_WAIT_TIME = 3;

    HttpUtils() {
        gsonRetrofit = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        // Release builds (debuggable flag clear) bypass any system proxy, while debuggable builds
        // keep OkHttp's default proxy selection. App's context is read during enum initialisation,
        // so App must be able to return it before HttpUtils is first touched.
        if ((App.getWeakInstance().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            builder.proxy(Proxy.NO_PROXY);
        }
        // Restricts the client to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String s) {
                MediaUtils.logDebug(TAG, s);
            }
        });
        httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order added, so this logger sees the caller's
        // original request, before the common parameters, headers and host rewrite below are
        // applied.
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(new AuthErrorInterceptor());
        //添加公共参数
        builder.addInterceptor(new Interceptor() {
            @NonNull
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                // Appends pid=1, area and version to the query. addQueryParameter appends rather
                // than replaces, so a name the caller already set is sent twice.
                HttpUrl httpUrl = request.url()
                        .newBuilder()
                        .addQueryParameter("pid", "1")
                        .addQueryParameter("area", App.getWeakInstance().getCityCode())
                        .addQueryParameter("version", App.getWeakInstance().getAppVersionName())
                        .build();
                // Falls back to an empty MAC when the lookup throws, so the mac header is still
                // sent.
                String macAddress = "";
                try {
                    macAddress = DeviceUtils.getMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a masked placeholder is logged, never the token itself.
                LogUtil.logInfo("http--header", "TOKEN:***");
                // header() replaces any existing TOKEN, while addHeader() appends, so caller-set
                // headers with these other names end up duplicated. A null oaid or imei becomes an
                // empty string. channel falls back to AppConfig.defaultChannel when uid is empty:
                // uid "" sends the default, and uid "abc" sends "abc". Connection: close ends the
                // connection after each response instead of keeping it alive.
                Request newRequest = request.newBuilder()
                        .header("TOKEN", App.getWeakInstance().getToken())
                        .addHeader("type", "4")
                        .addHeader("ts", String.valueOf(TimeUtils.getNowMills()))
                        .addHeader("os", "Android")
                        .addHeader("Connection", "close")
                        .addHeader("uuid", DmpReporter.getDeviceHash())
                        .addHeader("oaid", App.getWeakInstance().oaid == null ? "" : App.getWeakInstance().oaid)
                        .addHeader("mac", macAddress)
                        .addHeader("imei", App.getWeakInstance().imei == null ? "" : App.getWeakInstance().imei)
                        .addHeader("fake", App.getWeakInstance().getPlayerType() + "")
                        .addHeader("ip", IpSource.getIp())
                        .addHeader("latitude", String.valueOf(App.getWeakInstance().getLatitude()))
                        .addHeader("longitude", String.valueOf(App.getWeakInstance().getLongitude()))
                        .addHeader("channel", App.getWeakInstance().uid.isEmpty() ? AppConfig.defaultChannel : App.getWeakInstance().uid)
                        .method(request.method(), request.body())
                        .url(httpUrl)
                        .build();
                return chain.proceed(newRequest);
            }
        });
        // Added after the common-parameter interceptor, so it receives the already stamped
        // request.
        builder.addInterceptor(new HostRewriteInterceptor());
        //cookie
        builder.cookieJar(new CookieJar() {
            @NonNull
            @Override
            public List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
                // No cookies are ever attached to a request.
                return new ArrayList<>();
            }

            // Received cookies are dropped, so no cookie state carries over between requests.
            @Override
            public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
            }
        });
        //连接失败后不自动重试
        builder.retryOnConnectionFailure(false);
        // Hostname verification, the TLS socket factory and its trust manager all come from
        // SslConfig.
        builder.hostnameVerifier(SslConfig.createHostnameVerifier());
        builder.sslSocketFactory(SslConfig.createSocketFactory(), SslConfig.createTrustManager());
        // The client comes from QAPMOkHttp3Instrumentation.builderInit applied to the configured
        // builder rather than from builder.build(). The base URL is fixed here.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(QAPMOkHttp3Instrumentation.builderInit(builder))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//增加返回值为Observable<T>的支持
                .addConverterFactory(GsonConverterFactory.create())//gson转换器
                .baseUrl(AppConfig.baseUrl);
        gsonRetrofit = retrofitBuilder.build();
    }


    /**
     * 创建Gson转换器定制化接口服务
     *
     * @param clazz 接口服务类
     * @param <T>   泛型
     * @return 当前接口服务对象
     */
    public <T> T createByGson(final Class<T> clazz) {
        // Goes through INSTANCE, so every service shares the one client and base URL.
        return INSTANCE.gsonRetrofit.create(clazz);
    }

    /**
     * 观察者订阅方法
     */
    public void toSubscribe(Observable observable, ActivityLifeCycleEvent activityLifeCycleEvent, PublishSubject<ActivityLifeCycleEvent> lifecycle, ApiObserver apiObserver) {
        // Passes the lifecycle event and subject, the 3-second wait and the 3-attempt maximum to
        // Logger2.bindUntilEvent, then subscribes apiObserver to the composed stream.
        observable
                .compose(Logger2.bindUntilEvent(activityLifeCycleEvent, lifecycle, DEFAULT_RETRY_WAIT_TIME, DEFAULT_RETRY_MAX_COUNT))
                .subscribe(apiObserver);
    }

    /**
     * 观察者订阅方法
     */
    public void toSubscribe(Observable observable, ActivityLifeCycleEvent activityLifeCycleEvent, PublishSubject<ActivityLifeCycleEvent> lifecycle, ApiObserver apiObserver, String methodName, boolean singleToast, boolean showLoadingGif) {
        // Composes and subscribes exactly as the four-argument overload does.
        observable
                .compose(Logger2.bindUntilEvent(activityLifeCycleEvent, lifecycle, DEFAULT_RETRY_WAIT_TIME, DEFAULT_RETRY_MAX_COUNT))
                .subscribe(apiObserver);
    }
}
