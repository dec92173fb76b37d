/*
 * Stand-in for the SSP vendor's task/http library (com.cyvenor.task.http): one shared OkHttpClient.
 */
package com.cyvenor.task.http;

import okhttp3.OkHttpClient;

public final class OkHttpClientProvider {
    private static OkHttpClient client;

    private OkHttpClientProvider() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
