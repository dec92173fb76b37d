// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.utils.ReportConfig): where speed reports go.
// The vendor's collector cannot be had, so a report is written to the log; act and bid are the ids
// the owner sets (empty until then).
package com.cyvenor.irouting.utils;

public final class ReportConfig {
    public static volatile String act = "";
    public static volatile String bid = "";

    private ReportConfig() {
    }

    public static void send(String type, String json) {
        if (type == null || json == null) {
            return;
        }
        HttpDnsLogger.info("[httpdns-report]", type + " : " + json);
    }
}
