// Stand-in for the Titan P2P/proxy SDK (titan.proxy.ITitanService): the interface of the bound
// TitanService. Stub is what the service returns from onBind; ServiceProxy wraps the binder the
// client receives. The stand-in service runs in the app's process, so ServiceProxy calls it
// directly; a binder from elsewhere is not understood and every address comes back unchanged.
package titan.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITitanService extends IInterface {

    String DESCRIPTOR = "titan.proxy.ITitanService";

    void setLogListener(LogListener listener);

    void setLogConsoleEnabled(boolean enable);

    String getVodUrl(String url, String extraHeaders, int timeoutMillis);

    String getDownloadUrl(String url, String extraHeaders, int timeoutMillis);

    abstract class Stub extends Binder implements ITitanService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class ServiceProxy implements ITitanService {

        private final IBinder binder;
        private final ITitanService local;

        public ServiceProxy(IBinder binder) {
            this.binder = binder;
            IInterface found = binder.queryLocalInterface(DESCRIPTOR);
            this.local = found instanceof ITitanService ? (ITitanService) found : null;
        }

        @Override
        public void setLogListener(LogListener listener) {
            if (local != null) {
                local.setLogListener(listener);
            }
        }

        @Override
        public void setLogConsoleEnabled(boolean enable) {
            if (local != null) {
                local.setLogConsoleEnabled(enable);
            }
        }

        @Override
        public String getVodUrl(String url, String extraHeaders, int timeoutMillis) {
            return local != null ? local.getVodUrl(url, extraHeaders, timeoutMillis) : url;
        }

        @Override
        public String getDownloadUrl(String url, String extraHeaders, int timeoutMillis) {
            return local != null ? local.getDownloadUrl(url, extraHeaders, timeoutMillis) : url;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }
}
