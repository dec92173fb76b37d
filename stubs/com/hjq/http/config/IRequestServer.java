// Stand-in for EasyHttp (com.hjq.http.config.IRequestServer): a server a request goes to, its
// body type and cache settings and the OkHttp client that sends it. The defaults are: no cache
// mode beyond DEFAULT, no expiry, and one shared plain OkHttpClient.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import okhttp3.OkHttpClient;

public interface IRequestServer {

    String getHost();

    BodyType getBodyType();

    default CacheMode getCacheMode() {
        return CacheMode.DEFAULT;
    }

    default long getCacheTime() {
        return Long.MAX_VALUE;
    }

    default OkHttpClient getOkHttpClient() {
        return SharedClient.CLIENT;
    }

    /** Holds the client the servers share unless they give their own. */
    final class SharedClient {
        static final OkHttpClient CLIENT = new OkHttpClient();

        private SharedClient() {
        }
    }
}
