/*
 * Static facade over a bound TitanService. Setters store the token, port, timeouts, native library
 * dir, header bypass keys and header lines, and bindService copies them into the binding Intent,
 * so they reach the service only on the next bind; start needs a nonzero token. Once
 * onServiceConnected wraps the binder, URL calls go over IPC, falling back to the input URL while
 * unbound or on failure. An unexpected disconnect clears the service and rebinds unless stop has
 * cleared the context.
 */
package titan.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import titan.sdk.android.HttpDirection;
import titan.sdk.android.TitanService;

public class TitanServiceProxy {

    private static final String TAG = "TitanServiceProxy";
    /**
     * Non-null means started: start returns early when it is set, stop clears it, and the
     * disconnect handler rebinds only while it is set.
     */
    private static Context context;
    private static String nativeLibraryDir = "";
    /**
     * start refuses to bind while this is 0, so setToken must be called first.
     */
    private static int token;
    private static int listenPort;
    private static int pauseTimeout;
    private static int sleepTimeout;
    private static ConnectionListener connectionListener;
    /**
     * These four lists are sent as string-list extras at bind time and cleared by stop, so their
     * entries must be added again before a restart.
     */
    private static final ArrayList<String> requestHeaderBypassKeys = new ArrayList<String>();
    private static final ArrayList<String> responseHeaderBypassKeys = new ArrayList<String>();
    private static final ArrayList<String> requestHeaderLines = new ArrayList<String>();
    private static final ArrayList<String> responseHeaderLines = new ArrayList<String>();
    private static LogCallback logCallback = null;
    /**
     * Remembered even while unbound and pushed to the service on every connect.
     */
    private static boolean logConsoleEnabled = true;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or stop; every IPC caller
     * checks it first.
     */
    private static ITitanService service = null;
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder ibinder) {
            TitanLog.info(TAG, "onServiceConnected: ");
            if (ibinder == null) {
                return;
            }

            setService(new ITitanService.ServiceProxy(ibinder));
            // The service gets the shared listener only while a log callback exists; otherwise
            // null is set.
            getService().setLogListener(getLogCallback() != null ? getLogListener() : null);
            getService().setLogConsoleEnabled(isLogConsoleEnabled());
            // The listener is read under the class lock, so this waits for a concurrent
            // setConnectionListener to finish.
            synchronized (TitanServiceProxy.class) {
                if (getConnectionListener() != null) {
                    getConnectionListener().onConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            TitanLog.warn(TAG, "onServiceDisconnected: ");
            setService(null);
            synchronized (TitanServiceProxy.class) {
                if (getConnectionListener() != null) {
                    getConnectionListener().onDisconnected();
                }
            }

            // stop nulls the context, so this rebind runs only while the proxy is still started;
            // bindService rereads the current config fields.
            if (getContext() != null) {
                TitanLog.warn(TAG, "onServiceDisconnected: will reconnect service");
                unbind();
                bind();
            }
        }
    };

    /**
     * One shared listener that looks up the current callback for each line, so setLogCallback can
     * swap or clear the callback without re-registering; lines are dropped while no callback is
     * set.
     */
    private static final LogListener logListener = new LogListener.LogListenerBase() {
        @Override
        public void onLog(String s) {
            LogCallback cb = getLogCallback();
            if (cb != null) {
                cb.onLog(s);
            }
        }
    };

    public static synchronized void setConnectionListener(ConnectionListener listener) {
        TitanServiceProxy.connectionListener = listener;
    }

    /**
     * A null dir is ignored, and the previous value, initially "", stays.
     */
    public static synchronized void setNativeLibraryDir(String dir) {
        if (dir != null) {
            nativeLibraryDir = dir;
        }
    }

    /**
     * Like the other config setters, this changes nothing on an already bound service; the value
     * is read by the next bindService.
     */
    public static synchronized void setToken(int paramInt) {
        token = paramInt;
    }

    public static synchronized void setListenPort(int port) {
        listenPort = port;
    }

    public static synchronized void setPauseTimeout(int timeout) {
        pauseTimeout = timeout;
    }

    public static synchronized void setSleepTimeout(int timeout) {
        sleepTimeout = timeout;
    }

    /**
     * Any Throwable from unbinding, including the one thrown when context is null, is logged and
     * swallowed.
     */
    private static void unbindService() {
        try {
            context.unbindService(serviceConnection);
        } catch (Throwable t) {
            TitanLog.error(TAG, "unbindService: failed", t);
        }    }

    /**
     * Takes effect at once: the local TitanLog callback is replaced and, if connected, the
     * service's listener is set or cleared; otherwise onServiceConnected applies it later.
     */
    public static synchronized void setLogCallback(LogCallback cb) {
        TitanServiceProxy.logCallback = cb;

        TitanLog.setLogCallback(cb, true);

        ITitanService s = getService();
        if (s != null) {
            s.setLogListener(cb != null ? getLogListener() : null);
        }
    }

    public static synchronized void setLogConsoleEnabled(boolean enable) {
        // Before connection only the stored flag is kept; later connects push it to the service.
        logConsoleEnabled = enable;

        // While unbound, the local TitanLog console flag is left unchanged too, not just the
        // service's.
        if (getService() == null) {
            TitanLog.warn(TAG, "setLogConsole: service not ready");
            return;
        }

        TitanLog.setLogConsoleEnabled(enable, true);

        ITitanService s = getService();
        if (s != null) {
            s.setLogConsoleEnabled(enable);
        }
    }

    /**
     * Unsynchronized and independent of the service connection.
     */
    public static String resolveUrl(String pUrl) {
        return UrlUtils.resolve(pUrl);
    }

    public static synchronized String getVodUrl(String pUrl, String pExtraHeaders) {
        return getVodUrlWithTimeout(pUrl, pExtraHeaders, 0 /* use default timeout*/);
    }

    /**
     * Returns pUrl itself when the service is unbound or the IPC throws, so callers get a usable
     * URL either way. The call runs under the class lock, so concurrent URL requests and config
     * setters wait for it.
     */
    public static synchronized String getVodUrlWithTimeout(String pUrl, String pExtraHeaders, int timeoutMillis) {
        String vodUrl = pUrl;
        if (getService() == null) {
            TitanLog.warn(TAG, "getVodUrl: service not ready");
            return vodUrl;
        }

        try {
            vodUrl = getService().getVodUrl(pUrl, pExtraHeaders, timeoutMillis);
        } catch (Throwable t) {
            TitanLog.error(TAG, "getVodUrl: ipc failed. ", t);
        }
        return vodUrl;
    }

    public static synchronized String getDownloadUrl(String pUrl, String pExtraHeaders) {
        return getDownloadUrlWithTimeout(pUrl, pExtraHeaders, 0 /* use default timeout*/);
    }

    /**
     * Same fallback and locking as getVodUrlWithTimeout, through the service's download call.
     */
    public static synchronized String getDownloadUrlWithTimeout(String pUrl, String pExtraHeaders, int timeoutMillis) {
        String vodUrl = pUrl;
        if (getService() == null) {
            TitanLog.warn(TAG, "getDownloadUrl: service not ready");
            return vodUrl;
        }

        try {
            vodUrl = getService().getDownloadUrl(pUrl, pExtraHeaders, timeoutMillis);
        } catch (Throwable t) {
            TitanLog.error(TAG, "getDownloadUrl: ipc failed. ", t);
        }
        return vodUrl;
    }

    /**
     * Binding is asynchronous: service stays null until onServiceConnected runs, and until then
     * URL calls return their input. A second start is ignored even when given another context.
     */
    public static synchronized void start(Context paramContext) {
        TitanLog.info(TAG, String.format("start: enter. version=%s", "1.10.25"));
        if (context != null) {
            TitanLog.info(TAG, "start: leave, service started.");
            return;
        }
        if (paramContext == null) {
            TitanLog.info(TAG, "start: invalid ctx(nil)");
            return;
        }
        if (token == 0) {
            TitanLog.info(TAG, String.format("start: invalid token(%#x)", token));
            return;
        }
        context = paramContext;
        bindService();
        TitanLog.info(TAG, "start: leave.");
    }

    public static synchronized void stop() {
        TitanLog.info(TAG, "stop: enter.");
        if (context == null) {
            return;
        }
        // Unbinds before dropping the service and clearing the context; token, port, timeouts and
        // log settings are kept for the next start.
        unbindService();
        setService(null);
        requestHeaderBypassKeys.clear();
        responseHeaderBypassKeys.clear();
        requestHeaderLines.clear();
        responseHeaderLines.clear();
        context = null;
        TitanLog.info(TAG, "stop: leave.");
    }

    /**
     * Rejects null, empty and exact duplicate keys; an accepted key reaches the service only on
     * the next bind.
     */
    public static synchronized void addRequestHeaderBypassKey(String key) {
        if (key == null || "".equals(key)) {
            TitanLog.info(TAG, "addHttpHeaderBypassKey: invalid key(nil)");
            return;
        }

        if (requestHeaderBypassKeys.contains(key)) {
            TitanLog.info(TAG, String.format("addHttpHeaderBypassKey: duplicated key(%s)", key));
            return;
        }
        requestHeaderBypassKeys.add(key);
    }

    public static synchronized void addResponseHeaderBypassKey(String key) {
        if (key == null || "".equals(key)) {
            TitanLog.info(TAG, "addHttpResponseHeaderBypassKey: invalid key(nil)");
            return;
        }

        if (responseHeaderBypassKeys.contains(key)) {
            TitanLog.info(TAG, String.format("addHttpResponseHeaderBypassKey: duplicated key(%s)", key));
            return;
        }
        responseHeaderBypassKeys.add(key);
    }

    /**
     * DIRECTION_BOTH adds the line to both lists, each checked for duplicates on its own, so a
     * line already in the request list can still be added for responses.
     */
    public static synchronized void addHttpHeaderLine(HttpDirection direction, String line) {
        if (line == null || "".equals(line)) {
            TitanLog.info(TAG, "addHttpHeaderLine: invalid line(nil)");
            return;
        }

        if (direction == HttpDirection.DIRECTION_REQUEST || direction == HttpDirection.DIRECTION_BOTH) {
            if (requestHeaderLines.contains(line)) {
                TitanLog.info(TAG, String.format("addHttpHeaderLine: duplicated request line(%s)", line));
            } else {
                requestHeaderLines.add(line);
            }
        }

        if (direction == HttpDirection.DIRECTION_RESPONSE || direction == HttpDirection.DIRECTION_BOTH) {
            if (responseHeaderLines.contains(line)) {
                TitanLog.info(TAG, String.format("addHttpHeaderLine: duplicated response line(%s)", line));
            } else {
                responseHeaderLines.add(line);
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static LogCallback getLogCallback() {
        return logCallback;
    }

    public static LogListener getLogListener() {
        return logListener;
    }

    public static boolean isLogConsoleEnabled() {
        return logConsoleEnabled;
    }

    public static ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public static ITitanService getService() {
        return service;
    }

    public static ITitanService setService(ITitanService service) {
        TitanServiceProxy.service = service;
        return TitanServiceProxy.service;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; a failure here is only logged, and no retry
     * follows.
     */
    private static void bindService() {
        try {
            Intent intent = new Intent(context, TitanService.class);
            intent.putExtra("NATIVE_LIBRARY_DIR", nativeLibraryDir);
            intent.putExtra("TOKEN", token);
            intent.putExtra("LISTEN_PORT", listenPort);
            intent.putExtra("PAUSE_TIMEOUT", pauseTimeout);
            intent.putExtra("SLEEP_TIMEOUT", sleepTimeout);
            intent.putStringArrayListExtra("HTTP_REQUEST_HEADER_BYPASS_KEYS", requestHeaderBypassKeys);
            intent.putStringArrayListExtra("HTTP_RESPONSE_HEADER_BYPASS_KEYS", responseHeaderBypassKeys);
            intent.putStringArrayListExtra("HTTP_REQUEST_HEADER_LINES", requestHeaderLines);
            intent.putStringArrayListExtra("HTTP_RESPONSE_HEADER_LINES", responseHeaderLines);

            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            TitanLog.error(TAG, "bindService: failed", t);
        }
    }

    /**
     * Unsynchronized wrappers used by the disconnect handler to rebind; they act on whatever
     * context is current.
     */
    public static void unbind() {
        unbindService();
    }

    public static void bind() {
        bindService();
    }

    /**
     * 连接状态回调
     */
    public interface ConnectionListener {
        /**
         * 连接服务成功
         */
        public void onConnected();

        /**
         * 服务已经停止
         */
        public void onDisconnected();
    }

}
