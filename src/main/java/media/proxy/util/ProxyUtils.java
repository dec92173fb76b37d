package media.proxy.util;

import titan.proxy.TitanServiceProxy;

/**
 * Download keys that went through the Titan proxy carry its loopback address; convertKey gives
 * back the original address so a task can be matched with its episode.
 */
public final class ProxyUtils {

    private ProxyUtils() {
    }

    public static String convertKey(String key) {
        return TitanServiceProxy.resolveUrl(key);
    }
}
