package titan.proxy.core;

import titan.proxy.TitanServiceProxy;

/**
 * Addresses through the Titan proxy. buildProxyUrl wraps a source address with the scheduler
 * settings in config; until the service is connected (or when it fails) the source address comes
 * back unchanged. getRawUrl turns a wrapped address back into the source address.
 */
public final class TitanProxy {

    private TitanProxy() {
    }

    public static String buildProxyUrl(String url, String config) {
        return TitanServiceProxy.getVodUrl(url, config);
    }

    public static String getRawUrl(String url) {
        return TitanServiceProxy.resolveUrl(url);
    }
}
