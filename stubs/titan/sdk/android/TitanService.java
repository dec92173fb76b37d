// Stand-in for the Titan P2P/proxy SDK (titan.sdk.android.TitanService): the bound service that
// would run the native P2P/CDN proxy. The engine is not available, so this service takes the
// settings from the bind intent and hands every address back unchanged: players and downloads go
// to the source directly.
package titan.sdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import titan.proxy.ITitanService;
import titan.proxy.LogListener;
import titan.proxy.TitanLog;

public class TitanService extends Service {

    private static final String TAG = "TitanService";

    private final ITitanService.Stub binder = new ITitanService.Stub() {
        @Override
        public void setLogListener(LogListener listener) {
            logListener = listener;
        }

        @Override
        public void setLogConsoleEnabled(boolean enable) {
            TitanLog.setLogConsoleEnabled(enable, false);
        }

        @Override
        public String getVodUrl(String url, String extraHeaders, int timeoutMillis) {
            log("getVodUrl: pass-through");
            return url;
        }

        @Override
        public String getDownloadUrl(String url, String extraHeaders, int timeoutMillis) {
            log("getDownloadUrl: pass-through");
            return url;
        }
    };

    private volatile LogListener logListener;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            log("bind: port " + intent.getIntExtra("LISTEN_PORT", 0));
        }
        return binder;
    }

    private void log(String line) {
        TitanLog.info(TAG, line);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(TAG + ": " + line);
        }
    }
}
