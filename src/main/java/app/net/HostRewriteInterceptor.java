/*
 * Rewrites the host of each outgoing request before sending it, and keeps the scheme, port, path
 * and query. A path starting with /ads/v1 goes to the host of AppConfig.adsHost. Other requests go
 * to the host of App.mockBaseUrl when it is non-empty, and otherwise keep their own host.
 * App.useCache decides the rest: when it is false, every request also gets a ts query parameter
 * holding the current time in milliseconds. When it is true and no mock host is set, a non-ads 401
 * response while a token is held triggers a logout sequence.
 */
package app.net;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.App;

import app.AppConfig;
import app.model.ToggleHolderB;
import store.CacheStore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义拦截器，在接口调用前进行Mock数据的判断
 */
public class HostRewriteInterceptor implements okhttp3.Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl oldHttpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        // Production host, used here only to compare against the request host or the mock host.
        HttpUrl httpProdUrl = HttpUrl.parse("https://c.api.videoapp.example");
        String adsHost = AppConfig.adsHost;

        // 非正式接口域名时使用测试广告域名
        String backupHost = AppConfig.adsHost;
        String mockBaseUrl = App.getWeakInstance().mockBaseUrl;
        if (mockBaseUrl != null && !App.getWeakInstance().mockBaseUrl.isEmpty()) {
            if (!HttpUrl.parse(App.getWeakInstance().mockBaseUrl).host().equals(httpProdUrl.host())) {
                adsHost = backupHost;
            }
        } else {
            if (!oldHttpUrl.host().equals(httpProdUrl.host())) {
                adsHost = backupHost;
            }

        }

        // Unlike the else branch, this branch appends no ts parameter, so repeated calls for the
        // same request keep the same URL.
        if (App.getWeakInstance().useCache) {
            if (!App.getWeakInstance().mockBaseUrl.isEmpty()) {
                // mock
                HttpUrl mockHost = HttpUrl.parse(App.getWeakInstance().mockBaseUrl);
                HttpUrl host = oldHttpUrl.url().getPath().startsWith("/ads/v1") ? HttpUrl.parse(adsHost) : mockHost;
                HttpUrl resUrl = oldHttpUrl.newBuilder().host(host.host()).build();
                request = builder.url(resUrl).build();
                return chain.proceed(request);
            } else {
                if (oldHttpUrl.url().getPath().startsWith("/ads/v1")) {
                    HttpUrl host = HttpUrl.parse(adsHost);
                    HttpUrl resUrl = oldHttpUrl.newBuilder().host(host.host()).build();
                    request = builder.url(resUrl).build();
                    return chain.proceed(request);
                }
                Response res = chain.proceed(request);
                // This check on the status code runs only here. A 401 while a token is held clears
                // the token and user info in App, CacheStore and SharedPreferences and posts
                // ToggleHolderB(false), and the response is still returned to the caller.
                if (res.code() == 401 && App.getWeakInstance().hasToken()) {
                    ToastUtils.showLong("登录已过期");
                    App.getWeakInstance().setToken(null);
                    App.getWeakInstance().setUserInfo(null);
                    CacheStore.getInstance().clearUserInfo();
                    SPUtils.getInstance().put("token", "");
                    EventBus.getDefault().post(new ToggleHolderB(false));
                }
                return res;
            }

        } else {
            if (!App.getWeakInstance().mockBaseUrl.isEmpty()) {
                // mock server
                HttpUrl mockHost = HttpUrl.parse(App.getWeakInstance().mockBaseUrl);
                HttpUrl host = oldHttpUrl.url().getPath().startsWith("/ads/v1") ? HttpUrl.parse(adsHost) : mockHost;
                // addQueryParameter appends a value, so a URL that already has ts ends up with a
                // second ts, not a replaced one.
                HttpUrl resUrl = oldHttpUrl.newBuilder().host(host.host()).addQueryParameter("ts", String.valueOf(TimeUtils.getNowMills())).build();
                request = builder.url(resUrl).build();
                return chain.proceed(request);
            } else {
                if (oldHttpUrl.url().getPath().startsWith("/ads/v1")) {
                    //广告接口
                    HttpUrl host = HttpUrl.parse(adsHost);
                    HttpUrl resUrl = oldHttpUrl.newBuilder().host(host.host()).addQueryParameter("ts", String.valueOf(TimeUtils.getNowMills())).build();
                    request = builder.url(resUrl).build();
                    return chain.proceed(request);
                }
                // A non-ads request without a mock host keeps its host and only gains ts.
                HttpUrl resUrl = oldHttpUrl.newBuilder().addQueryParameter("ts", String.valueOf(TimeUtils.getNowMills())).build();
                request = builder.url(resUrl).build();
                return chain.proceed(request);
            }
        }
    }
}
