/*
 * Builds the single shared OkHttpClient that HttpExecutor derives its per-call clients from.
 * initClient assembles a ClientConfig whose interceptor attaches the stored cookie for the
 * request's host and saves cookies from the response. buildClient then adds the config's
 * interceptors in order, followed by one that supplies a default User-Agent, and finishes the
 * builder through QAPMOkHttp3Instrumentation. Only the first build made on the main thread takes
 * effect, and getClient returns null until it has happened.
 */
package net.jalvovia.client;

import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import app.config.AdConfigStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@QAPMInstrumented
public class HttpClientFactory {
    private static OkHttpClient client;
    private static ClientConfig config;

    private static String[] hosts = new String[]{};


    public static void initClient() {
        HashMap<String, String> headers = new HashMap<>();

        ClientConfig config = new ClientConfig();
        config.setHeaders(headers);
        config.setUserAgent(AdConfigStore.getUserAgent());
        // header() replaces any Cookie header already on the request, and the request is rebuilt
        // only when the store holds a cookie for this host.
        config.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String host = request.url().host();
                CookieStore instance = CookieStore.getInstance();
                Request.Builder builder = request.newBuilder();
                String cookie = instance.getCookie(host);
                if (cookie != null) {
                    builder.header("Cookie", cookie);
                    request = builder.build();
                }
                Response response = chain.proceed(request);
                // Cookies are captured only after proceed returns, so a call that throws saves
                // nothing.
                instance.saveCookies(host, response.headers());
                return response;
            }
        });

        buildClient(config);
    }

    public static void buildClient(final ClientConfig config) {
        // Calls from any other thread are ignored, leaving client unset if no main-thread build
        // has happened yet.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }

        if (client != null) {
            return;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (config != null) {
            if (config.getInterceptors() != null) {
                for (Interceptor i : config.getInterceptors()) {
                    builder.addInterceptor(i);
                }
            }

            // Added after the config's interceptors, so it runs after them. It adds the configured
            // User-Agent only when that value is non-empty and the request has no User-Agent
            // header of its own.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String ua = config.getUserAgent();
                    if (!TextUtils.isEmpty(ua) && TextUtils.isEmpty(request.header("User-Agent"))) {
                        request = request.newBuilder().addHeader("User-Agent", ua).build();
                        return chain.proceed(request);
                    }

                    return chain.proceed(request);
                }
            });

            if (config.getCookieJar() != null) {
                builder.cookieJar(config.getCookieJar());
            }

            HttpClientFactory.config = config;
        }

        // The builder is finished by the instrumentation helper instead of builder.build(),
        // matching the monitoring set up in HttpExecutor.
        client = QAPMOkHttp3Instrumentation.builderInit(builder);
    }

    public static OkHttpClient getClient() {
        return client;
    }


    public static class ClientConfig {
        private ArrayList<Interceptor> interceptors = new ArrayList<>();
        private HashMap<String, String> params = new HashMap<>();
        private HashMap<String, String> headers = new HashMap<>();
        /**
         * Default only; initClient overwrites it with AdConfigStore.getUserAgent().
         */
        private String userAgent = "okhttp/imgotv";
        private CookieJar cookieJar;
        private boolean cookiesEnabled = true;

        public ClientConfig() {
        }

        public ClientConfig setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public ClientConfig addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public CookieJar getCookieJar() {
            return cookieJar;
        }

        public ArrayList<Interceptor> getInterceptors() {
            return interceptors;
        }
    }

}
