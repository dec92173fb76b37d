// Stand-in for the HttpDNS SDK (com.cyvenor.irouting.utils.IpLog): one speed record of a request
// (resolver type, host, carrier, network, DNS and request time, the IP used, error code and
// count), as JSON with the same names.
package com.cyvenor.irouting.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLog {
    public final String type;
    public String host;
    public String operator;
    public String network;
    public long dnsTime;
    public String requestTime;
    public String ip;
    public int errorCode;
    public int errorCount;

    public IpLog(String type) {
        this.type = type;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("host", host);
            json.put("operator", operator);
            json.put("network", network);
            json.put("dnsTime", dnsTime);
            json.put("requestTime", requestTime);
            json.put("ip", ip);
            json.put("errorCode", errorCode);
            json.put("errorCount", errorCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
