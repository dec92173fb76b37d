package com.cyvenor.irouting.okhttp;

import com.cyvenor.irouting.HttpDnsSettings;
import com.cyvenor.irouting.net.NetConfig;
import com.cyvenor.irouting.utils.HttpDnsLogger;
import com.cyvenor.irouting.utils.IpLog;
import com.cyvenor.irouting.utils.ReportConfig;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@QAPMInstrumented
public class HttpDnsConnection extends HttpURLConnection {
    public class ConnectStats {
        public long dnsStartTime = 0;
        public long dnsEndTime = 0;
        public long requestStartTime = 0;
        public long requestEndTime = 0;
        public String ip = "-1";
        public int errorCode = 0;

        /**
         * Clamped so that an unset or earlier end time reports 0 rather than a negative duration.
         */
        public long getDnsTime() {
            long dnsTime = dnsEndTime - dnsStartTime;
            dnsTime = dnsTime <= 0 ? 0 : dnsTime;
            return dnsTime;
        }

        public long getRequestTime() {
            long requestTime = requestEndTime - requestStartTime;
            requestTime = requestTime <= 0 ? 0 : requestTime;
            return requestTime;
        }
    }

    /**
     * A new client is built from this builder on each request, so timeouts take effect only if
     * they are set before connect or getResponseCode.
     */
    private OkHttpClient.Builder clientBuilder = QAPMOkHttp3Instrumentation.init().newBuilder();
    private Request.Builder requestBuilder = new Request.Builder();
    private HttpDnsInterceptor interceptor = null;
    private Response response = null;

    private int connectTimeoutMs = 5000;
    private int readTimeoutMs = 5000;
    private URL url;
    private static HashMap<String, ArrayList<IpLog>> domainLogs = new HashMap<>();
    private static Lock reportLock = new ReentrantLock();
    private int requestMethod = 1;
    private ByteArrayOutputStream requestBody = null;
    /**
     * True once a request has run and produced response headers.
     */
    private boolean connecting = false;
    // 2 is reported as "local", any other mode as "httpdns"
    private int dnsMode = 2;
    public ConnectStats stats = new ConnectStats();

    /**
     * dnsMode is only ever 1 or 2 here. It selects the interceptor and the type string written by
     * reportStats.
     */
    public HttpDnsConnection(URL url) throws HttpDnsException {
        super(url);
        if (HttpDnsSettings.useHttpDns) {
            dnsMode = 1;
        }
        if( dnsMode == 1){
            interceptor = new HttpDnsInterceptor(stats);
        }else{
            interceptor = new LocalInterceptor(stats);
        }
        // The interceptor is added before any client is built, so every request made by this
        // connection passes through it.
        clientBuilder.interceptors().add(interceptor);
        clientBuilder.hostnameVerifier(HostVerifierFactory.create());
        if (url != null) {
            setUrl(url);
        }
    }

    /**
     * When the constructor gets a null URL, this must be called before a request is made, because
     * the request builder has no URL until then.
     */
    public void setUrl(URL url) {
        this.url = url;
        requestBuilder.url(this.url);
    }

    /**
     * Builds one IpLog from this connection's stats and queues it under the URL host. This needs
     * url to be non-null.
     */
    public void reportStats() {
        String type = (dnsMode != 2) ? "httpdns" : "local";
        IpLog ipLog = new IpLog(type);
        ipLog.host = url.getHost();
        ipLog.operator = NetConfig.getInstance().operator;
        ipLog.network = NetConfig.getInstance().network;
        ipLog.dnsTime = stats.getDnsTime();
        ipLog.requestTime = String.valueOf(stats.getRequestTime());
        ipLog.ip = stats.ip;

        ipLog.errorCode = stats.errorCode;
        // errorCount counts a failed request once; a success leaves it at 0.
        if(ipLog.errorCode != 0){
            ipLog.errorCount++;
        }
        HttpDnsLogger.info("[httpdns.speed-v1.0.7]", "toJson : " + ipLog.toJson());
        addIpLog(url.getHost(),ipLog);
    }


    /**
     * Iterates the shared static map. The caller here holds reportLock. Returns null when no logs
     * are queued, otherwise {"list":[...],"act":...,"bid":...}.
     */
    public String buildReportJson() {
        JSONArray jsonArray = new JSONArray();

        for (String domain : domainLogs.keySet()) {
            for (int i = 0; i < domainLogs.get(domain).size(); i++) {
                jsonArray.put(domainLogs.get(domain).get(i).toJsonObject());
            }
        }
        if (jsonArray.length() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("list", jsonArray);
                json.put("act", ReportConfig.act);
                json.put("bid", ReportConfig.bid);
            } catch (JSONException e) {
                e.printStackTrace();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "rkey:" + "" + "list" + ",jsonArray:" + jsonArray + ",err:"
                        + e.getMessage());
            }
            String put_string = json.toString();
            return put_string;
        }
        return null;
    }

    /**
     * Executes the request at most once while connecting is true. A failure is logged and reported
     * to the speed stats before it is rethrown.
     */
    @Override
    public synchronized void connect() throws IOException {
        if (connecting == true) {
            return;
        }
        // rethrown only when the request ended without any response headers
        Exception failure = null;
        try {
            // Failure codes: -5 connect, -2 timeout, -6 TLS handshake, -3 unknown host, -4 no
            // route, -1 any other. The specific IOException subclasses must be caught before
            // IOException, or their clauses could never be reached.
            try {
                stats.requestStartTime = System.currentTimeMillis();
                OkHttpClient client = clientBuilder instanceof OkHttpClient.Builder ? QAPMOkHttp3Instrumentation.builderInit(clientBuilder) : clientBuilder.build();
                Request request = (requestMethod == 2 ? requestBuilder.post(RequestBody.create(requestBody != null ? requestBody.toByteArray() : new byte[0], null)) : requestBuilder.get()).build();
                Call call = client instanceof OkHttpClient ? QAPMOkHttp3Instrumentation.newCall(client, request) : client.newCall(request);
                response = call.execute();
                // The end time is set only on success. After a failure getRequestTime gives 0,
                // e.g. start 1000 and end 0 give -1000, which is clamped to 0.
                stats.requestEndTime = System.currentTimeMillis();
            } catch (ConnectException e) {
                e.printStackTrace();
                stats.errorCode = -5;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[ConnectException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                stats.errorCode = -2;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[SocketTimeoutException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
                stats.errorCode = -6;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[SSLHandshakeException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stats.errorCode = -3;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[UnknownHostException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (NoRouteToHostException e) {
                e.printStackTrace();
                stats.errorCode = -4;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[NoRouteToHostException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (IOException e) {
                e.printStackTrace();
                stats.errorCode = -1;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[IOException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (Exception e) {
                e.printStackTrace();
                stats.errorCode = -1;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[Exception]okhttpclient request error : " + e.toString());
                failure = e;
            }
        } catch (Throwable t) {
            // Only an Error can reach this catch, because the inner catch (Exception) takes every
            // Exception.
            connecting = true;
            if (getHeaderField(0) == null) {
                connecting = false;
                HttpDnsLogger.error("[httpdns-v1.0.7]", "connect Exception : " + stats.errorCode);
            }
            throw t;
        }
        connecting = true;
        // When no headers came back, connecting is cleared so the next connect or getResponseCode
        // runs the request again.
        if (getHeaderField(0) == null) {
            connecting = false;
            if (failure != null) {
                if (failure instanceof RuntimeException) {
                    throw (RuntimeException) failure;
                }
                throw (IOException) failure;
            }
            HttpDnsLogger.error("[httpdns-v1.0.7]", "connect Exception : " + stats.errorCode);
        }
    }

    /**
     * Returns -1 when there is no response, the header is missing or unparseable, or the value is
     * at or above Integer.MAX_VALUE. For example "42" gives 42.
     */
    @Override
    public int getContentLength() {
        if (response == null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "Response is null");
            return -1;
        }

        String val = response.headers().get("content-length");
        HttpDnsLogger.info("[httpdns-v1.0.7]", "Content-Length : " + val);

        int lengthInt = -1;
        try {
            lengthInt = Integer.parseInt(val);
            if (lengthInt >= Integer.MAX_VALUE) {
                lengthInt = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lengthInt;
    }

    /**
     * This has the same cap as the int version, so "3000000000" gives -1, not the long value.
     */
    @Override
    public long getContentLengthLong() {
        if (response == null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "Response is null");
            return -1;
        }

        String val = response.headers().get("content-length");
        HttpDnsLogger.info("[httpdns-v1.0.7]", "Content-Length : " + val);

        long lengthLong = -1;
        try {
            lengthLong = Long.parseLong(val);
            if (lengthLong >= Integer.MAX_VALUE) {
                lengthLong = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lengthLong;
    }

    /**
     * OkHttp matches the name case-insensitively and returns the last value when the header
     * repeats.
     */
    @Override
    public String getHeaderField(String name) {
        if (response == null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "Response is null");
            return null;
        }
        String field = null;
        try {
            if (response != null) {
                final Headers headers = response.headers();
                if (headers != null) {
                    field = headers.get(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * An out-of-range pos makes Headers.name throw, and that is caught here and returned as null.
     */
    @Override
    public String getHeaderFieldKey(int pos) {
        if (response == null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "Response is null");
            return null;
        }
        String field = null;
        try {
            if (response != null) {
                final Headers headers = response.headers();
                if (headers != null) {
                    field = headers.name(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * Returns null instead of throwing when no request has produced a response or the body cannot
     * be opened.
     */
    @Override
    public InputStream getInputStream() {
        if (response == null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "Response is null");
            return null;
        }
        try {
            return response.body().byteStream();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized int getResponseCode() throws IOException {
        // Once a request has produced headers, later calls return the stored code without running
        // the request again.
        if (connecting == true) {
            return response != null ? response.code() : -1;
        }

        // rethrown only when the request ended without any response headers
        Exception failure = null;
        try {
            try {
                stats.requestStartTime = System.currentTimeMillis();
                OkHttpClient client = clientBuilder instanceof OkHttpClient.Builder ? QAPMOkHttp3Instrumentation.builderInit(clientBuilder) : clientBuilder.build();
                Request request = (requestMethod == 2 ? requestBuilder.post(RequestBody.create(requestBody != null ? requestBody.toByteArray() : new byte[0], null)) : requestBuilder.get()).build();
                Call call = client instanceof OkHttpClient ? QAPMOkHttp3Instrumentation.newCall(client, request) : client.newCall(request);
                response = call.execute();
                stats.requestEndTime = System.currentTimeMillis();
            } catch (ConnectException e) {
                e.printStackTrace();
                stats.errorCode = -5;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[ConnectException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                stats.errorCode = -2;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[SocketTimeoutException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
                stats.errorCode = -6;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[SSLHandshakeException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stats.errorCode = -3;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[UnknownHostException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (NoRouteToHostException e) {
                e.printStackTrace();
                stats.errorCode = -4;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[NoRouteToHostException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (IOException e) {
                e.printStackTrace();
                stats.errorCode = -1;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[IOException]okhttpclient request error : " + e.toString());
                failure = e;
            } catch (Exception e) {
                e.printStackTrace();
                stats.errorCode = -1;
                reportStats();
                HttpDnsLogger.error("[httpdns-v1.0.7]", "[Exception]okhttpclient request error : " + e.toString());
                failure = e;
            }
        } catch (Throwable t) {
            // An Error with no response headers is not rethrown here. It is turned into the
            // negative stats.errorCode, or -1 if that code is still 0.
            connecting = true;
            if (getHeaderField(0) != null) {
                throw t;
            }
            connecting = false;
            HttpDnsLogger.error("[httpdns-v1.0.7]", "getResponseCode Exception : " + stats.errorCode);
            return stats.errorCode != 0 ? stats.errorCode : -1;
        }
        connecting = true;
        if (getHeaderField(0) == null) {
            connecting = false;
            if (failure != null) {
                if (failure instanceof RuntimeException) {
                    throw (RuntimeException) failure;
                }
                throw (IOException) failure;
            }
            HttpDnsLogger.error("[httpdns-v1.0.7]", "getResponseCode Exception : " + stats.errorCode);
            return stats.errorCode != 0 ? stats.errorCode : -1;
        }
        // This is the HTTP status when headers were received. The negative values above are this
        // class's own failure codes.
        return (response != null) ? response.code() : -1;
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connectTimeoutMs = timeoutMillis;
        clientBuilder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        readTimeoutMs = timeoutMillis;
        clientBuilder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void disconnect() {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    /**
     * Only "GET" and "POST" are recognised; any other method leaves the previous value.
     */
    @Override
    public void setRequestMethod(String method) {
        if ("GET".equals(method)) {
            requestMethod = 1;
        } else if ("POST".equals(method)) {
            requestMethod = 2;
        }
    }

    /**
     * The body of a POST: what is written here is sent when the request runs.
     */
    @Override
    public OutputStream getOutputStream() {
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    /**
     * addHeader appends, so setting the same field twice sends both values. A null field or value
     * is ignored.
     */
    @Override
    public void setRequestProperty(String field, String newValue) {
        if (field != null && newValue != null) {
            requestBuilder.addHeader(field, newValue);
        }
    }

    /**
     * Counts logs queued since the last flush across all connections, and is guarded by
     * reportLock.
     */
    public static long requestCount = 0;

    public ConnectStats getStats() {
        return stats;
    }

    /**
     * domainLogs and requestCount are static and shared by every connection, while synchronized
     * only locks this instance, so the static reportLock is what serialises them.
     */
    public synchronized void addIpLog(String host, IpLog log) {
        reportLock.lock();
        ArrayList<IpLog> logs;
        if(domainLogs.containsKey(host)){
            logs = domainLogs.get(host);
            logs.add(log);
        }else{
            logs = new ArrayList<IpLog>();
            logs.add(log);
            domainLogs.put(host,logs);
        }
        if (domainLogs.get(host) != null) {
            HttpDnsLogger.info("[httpdns-v1.0.7]", "domain : " + host + ", sIpLoglist : " + domainLogs.get(host).toString());
        }
        requestCount++;
        // The shared map is flushed on every sixth log. Logs 1 to 5 only accumulate; the sixth
        // pushes requestCount to 6, sends all six entries and resets the count to 0.
        if (requestCount > 5) {
            String put_string = buildReportJson();
            if (put_string != null) {
                HttpDnsLogger.info("[httpdns-v1.0.7]", "put_string : " + put_string);
                ReportConfig.send("speed",put_string);
            }
            //clear
            domainLogs.clear();
            requestCount = 0;
        }
        reportLock.unlock();
    }

    /**
     * Returns the header name, not its value, at pos. So getHeaderField(0) is non-null only when a
     * response exists and has at least one header, which is what connect and getResponseCode test.
     */
    @Override
    public String getHeaderField(int pos) {
        return getHeaderFieldKey(pos);
    }
}
