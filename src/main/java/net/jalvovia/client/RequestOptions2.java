/*
 * Describes one request for HttpExecutor: the URL, the payload with its query, header and body
 * parameters, and the connect and read timeouts in seconds. Both timeouts start at 0, which the
 * executor turns into 5 seconds, and the setters return this so calls can be chained.
 */
package net.jalvovia.client;

import androidx.annotation.NonNull;

import com.renvivel.netlib.base.RequestParams;

import sdk.net.core.BaseRequest;

public class RequestOptions2 extends BaseRequest {
    public String url;
    public RequestParams payload;

    private int connectTimeout = 0;
    private int readTimeout = 0;

    public RequestOptions2(@NonNull String url, @NonNull RequestParams payload) {
        this.url = url;
        this.payload = payload;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public RequestOptions2 setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RequestOptions2 setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
