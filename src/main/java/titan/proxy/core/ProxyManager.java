package titan.proxy.core;

import android.content.Context;

import titan.proxy.TitanServiceProxy;

/**
 * Start and stop of the Titan proxy service for the app: the app id is the service token, the
 * port is where the proxy listens.
 */
public final class ProxyManager {

    private ProxyManager() {
    }

    public static void setAppId(int appId) {
        TitanServiceProxy.setToken(appId);
    }

    public static void setPort(int port) {
        TitanServiceProxy.setListenPort(port);
    }

    /** Binds the service; setAppId must have been called. */
    public static void init(Context context) {
        TitanServiceProxy.start(context);
    }

    public static void release() {
        TitanServiceProxy.stop();
    }
}
