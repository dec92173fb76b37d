// Stand-in for the Titan P2P/proxy SDK (titan.proxy.UrlUtils): turns an address handed out by the
// proxy back into the source address. The stand-in service hands out source addresses unchanged,
// so they resolve to themselves.
package titan.proxy;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static String resolve(String url) {
        return url;
    }
}
