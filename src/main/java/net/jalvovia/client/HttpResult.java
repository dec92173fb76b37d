/*
 * Result of one request: the target URL plus the HTTP status code, which stays 0 when no response
 * arrived, with data or error set through the base class.
 */
package net.jalvovia.client;

import androidx.annotation.NonNull;

import com.renvivel.netlib.base.FzHttpResponseObject;

import sdk.net.core.BaseResult;

public class HttpResult extends BaseResult<FzHttpResponseObject> {
    private String url;
    private int statusCode;


    public HttpResult(@NonNull String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpResult setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
