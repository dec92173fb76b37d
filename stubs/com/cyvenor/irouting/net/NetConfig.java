// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.net.NetConfig): the carrier and network type
// written into each speed log. Empty until the owner fills them in.
package com.cyvenor.irouting.net;

public final class NetConfig {
    private static final NetConfig INSTANCE = new NetConfig();

    public volatile String operator = "";
    public volatile String network = "";

    private NetConfig() {
    }

    public static NetConfig getInstance() {
        return INSTANCE;
    }
}
