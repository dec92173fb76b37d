/*
 * Runs one HTTP call synchronously for a RequestOptions2 and reports it as an HttpResult.
 * performRequest URL-encodes the query parameters into the URL and picks the body and its content
 * type from the payload. It then derives a per-call client from HttpClientFactory's shared client,
 * applies the request's timeouts and executes the call. parseResponse reads a 200 body as JSON
 * into an FzHttpResponseObject and copies its code and message fields. If the shared client has
 * not been built yet, the resulting exception is stored as the result's error.
 */
package net.jalvovia.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.renvivel.netlib.base.FzHttpResponseObject;
import com.renvivel.netlib.base.MultipartData;
import com.renvivel.netlib.base.RequestParams;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import sdk.net.core.RequestExecutor;
import sdk.net.http.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>
 * HTTP请求执行器
 * </p>
 */
@QAPMInstrumented
public class HttpExecutor implements RequestExecutor<RequestOptions2, FzHttpResponseObject> {

    /**
     * Neither constructor keeps anything, so the executor holds no per-call state between calls.
     */
    public HttpExecutor(@Nullable Context context) {
    }

    public HttpExecutor() {
    }

    /**
     * Returns null for any status other than 200 without reading the body, and the caller turns
     * that into an error. For a 200 the whole body is buffered in 2048-byte chunks, decoded as
     * UTF-8 and parsed as JSON.
     */
    private FzHttpResponseObject parseResponse(Response response) throws Exception {
        FzHttpResponseObject httpResponse = null;
        int statusCode = response.code();
        if (statusCode == 200) {
            InputStream is = response.body().byteStream();
            try {
                final int bufferSize = 2048;
                byte[] data = new byte[bufferSize];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int count = -1;
                int readDataCount = 0;
                while ((count = is.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    readDataCount += count;
                    // 响应内容上限 10MB
                    if (readDataCount >= 10485760) {
                        // The running total is checked after each chunk is stored, so a body of
                        // exactly 10485760 bytes is rejected too.
                        throw new IOException("Response内容过长");
                    }
                }
                String content = new String(outputStream.toByteArray(), Charset.forName("UTF-8"));
                httpResponse = new FzHttpResponseObject();
                httpResponse.data = JsonParser.parse(content);
                applyResponseFields(httpResponse);
            } catch (Exception e) {
                throw e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return httpResponse;
    }

    /**
     * Failures end up inside the returned result rather than being thrown. A non-200 status or an
     * unparsable body is raised as an IOException within the try and, like network errors, stored
     * with setError. The status code stays set whenever a response arrived; for example, a 404
     * gives statusCode 404, no data, and an IOException as the error.
     */
    private HttpResult performRequest(RequestOptions2 options) {
        if (options.payload == null) {
            // A missing payload becomes an empty RequestParams, so the getters below need no null
            // checks.
            options.payload = new RequestParams();
        }

        final HttpResult httpResult = new HttpResult(options.getUrl());

        // 检查是否存在body数据,结果未被使用
        if (options.payload.getMultiParts() == null
                && options.payload.getParams(RequestParams.ParamType.BODY).isEmpty()
                && TextUtils.isEmpty(options.payload.getBodyJson())) {
            TextUtils.isEmpty(options.payload.getBodyXml());
        }

        Response response = null;
        String url = options.url;
        Map<String, String> queryParams = options.payload.getParams();
        // Keys and values are percent-encoded first because UrlUtils inserts text verbatim; a key
        // already in the URL gets its value overwritten.
        url = UrlUtils.addQueryParams(url, encodeParams(queryParams));

        final Map<String, String> headers = options.payload.getParams(RequestParams.ParamType.HEADER);
        Map<String, String> bodyParams = options.payload.getParams(RequestParams.ParamType.BODY);
        bodyParams = encodeParams(bodyParams);
        final MultipartData multiParts = options.payload.getMultiParts();
        // Follows the same priority as buildBody: XML first, then JSON, then multipart, and
        // otherwise form encoding.
        String contentType = "application/x-www-form-urlencoded";
        if (!TextUtils.isEmpty(options.payload.getBodyXml())) {
            contentType = "text/xml";
        } else if (!TextUtils.isEmpty(options.payload.getBodyJson())) {
            contentType = "application/json";
        } else if (multiParts != null) {
            contentType = "multipart/form-data; boundary=" + multiParts.getBoundary();
        }

        final String body = buildBody(bodyParams, options.payload.getBodyJson(), options.payload.getBodyXml());
        final byte[] bodyEncoding = encodeBody(body, options.payload.isBodyGZip());
        boolean fail = false;
        try {
            // newBuilder keeps the shared client's connection pool and interceptors (cookie,
            // User-Agent) while letting this call use its own timeouts.
            OkHttpClient.Builder clientBuilder = HttpClientFactory.getClient().newBuilder();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            applyTimeouts(clientBuilder, options);
            addHeaders(requestBuilder, headers);

            // A multipart payload is posted on its own and the built body bytes are ignored. With
            // no multipart part and an empty body, post() is never called and OkHttp sends a GET.
            if (multiParts != null) {
                MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder(multiParts.getBoundary());
                multiParts.writeTo(multiPartBuilder);
                requestBuilder.post(multiPartBuilder.build());
            } else if (bodyEncoding.length > 0) {
                RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), bodyEncoding);
                requestBuilder.post(requestBody);
            }

            // 客户端与请求经由 QAPM 创建,以便进行网络监控
            OkHttpClient client;
            if (!(clientBuilder instanceof OkHttpClient.Builder)) {
                client = clientBuilder.build();
            } else {
                client = QAPMOkHttp3Instrumentation.builderInit(clientBuilder);
            }

            Request req = requestBuilder.build();

            if (!(client instanceof OkHttpClient)) {
                response = client.newCall(req).execute();
            } else {
                response = QAPMOkHttp3Instrumentation.newCall(client, req).execute();
            }

            httpResult.setStatusCode(response.code());
            FzHttpResponseObject responseObject = parseResponse(response);
            if (responseObject == null || (responseObject.data == null)) {
                throw new IOException("响应数据解析错误");
            } else if (response.code() == 200) {
                // 对请求结果按照成功进行处理
                httpResult.setData(responseObject);
            } else {
                fail = true;
            }

        } catch (Exception e) {
            if (shouldRetry(e)) {
                httpResult.setError(e);
            } else {
                fail = true;
            }
        } finally {
            if (fail) {
                reportFailure();
            }

            // Closing the body releases the connection for responses whose body parseResponse
            // never read, such as non-200 ones.
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return httpResult;
    }

    /**
     * Returns the XML or JSON string unchanged when present. Otherwise it joins the already
     * encoded params in map order as key=value pairs with '&', writing an empty value for null or
     * "", so {a=1, b=null} gives "a=1&b=". It stops early once the builder's capacity exceeds
     * 1000000 chars.
     */
    private static String buildBody(Map<String, String> bodyParams, String bodyJson, String bodyXml) {
        if (!TextUtils.isEmpty(bodyXml)) {
            return bodyXml;
        } else if (!TextUtils.isEmpty(bodyJson)) {
            return bodyJson;
        }

        StringBuilder sb = new StringBuilder();
        if (bodyParams != null) {
            boolean first = true;
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append('=').append(TextUtils.isEmpty(value) ? "" : value);

                if (sb.capacity() > 1000000) {
                    return sb.toString();
                }
            }
        }
        return sb.toString();
    }

    private boolean reportFailure() {
        return false;
    }

    /**
     * Uri.encode is applied to each key and value, and a LinkedHashMap keeps the input's order, so
     * "a b" becomes "a%20b". Null values stay null, and null or empty input gives an empty map
     * rather than null.
     */
    private Map<String, String> encodeParams(Map<String, String> queryParams) {
        Map<String, String> encoded = new LinkedHashMap<>();
        if (queryParams == null || queryParams.isEmpty()) {
            return encoded;
        }

        Set<Map.Entry<String, String>> entries = queryParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            encoded.put(Uri.encode(key), value == null ? null : Uri.encode(value));
        }

        return encoded;
    }

    /**
     * If one field has the wrong type, for example "code" holding "x", getAsInt throws and the
     * fields after it are left unset.
     */
    private void applyResponseFields(FzHttpResponseObject httpResponse) {
        if (httpResponse.data != null && httpResponse.data.isJsonObject()) {
            JsonObject data = httpResponse.data.getAsJsonObject();
            try {
                if (data.has("code")) {
                    httpResponse.setCode(data.get("code").getAsInt());
                }
                if (data.has("err_code")) {
                    httpResponse.setErrorCode(data.get("err_code").getAsInt());
                }
                if (data.has("msg")) {
                    httpResponse.setMsg(data.get("msg").getAsString());
                }
                if (data.has("err_msg")) {
                    httpResponse.setErrorMsg(data.get("err_msg").getAsString());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Values are in seconds; zero or negative settings fall back to 5 seconds each.
     */
    private void applyTimeouts(OkHttpClient.Builder clientBuilder, RequestOptions2 options) {
        if (options.getConnectTimeout() > 0) {
            clientBuilder.connectTimeout(options.getConnectTimeout(), TimeUnit.SECONDS);
        } else {
            clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
        }

        if (options.getReadTimeout() > 0) {
            clientBuilder.readTimeout(options.getReadTimeout(), TimeUnit.SECONDS);
        } else {
            clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
        }
    }

    private boolean shouldRetry(Exception e) {
        return true;
    }

    /**
     * addHeader appends rather than replaces. A User-Agent given here also stops the factory's
     * interceptor from adding its default.
     */
    private void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                requestBuilder.addHeader(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * A null or empty body yields a zero-length array, which performRequest treats as no body.
     * Bytes use the platform default charset, and if gzip compression throws, the uncompressed
     * bytes are returned.
     */
    @NonNull
    private byte[] encodeBody(String body, boolean needEncodeGzip) {
        if (TextUtils.isEmpty(body)) {
            return new byte[0];
        }

        byte[] bodyEncoding = body.getBytes();
        if (!needEncodeGzip) {
            return bodyEncoding;
        }

        GZIPOutputStream gzipOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(bodyEncoding);
            gzipOutputStream.close();
            bodyEncoding = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyEncoding;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    /**
     * Runs on the calling thread and returns the result directly, without using listener. Any
     * exception escaping performRequest is wrapped into a result for the same URL.
     */
    @Override
    public HttpResult execute(@NonNull RequestOptions2 options, RequestExecutor.Callback listener) {
        try {
            return performRequest(options);
        } catch (Exception e) {
            HttpResult result = new HttpResult(options.getUrl());
            result.setError(e);
            return result;
        }
    }

}
