// Stand-in for the ad SDK's net library (com.renvivel.netlib.base.RequestParams): a request's query,
// body and header parameters, raw JSON or XML body, multipart data and gzip flag, as the executor
// reads them. A new instance holds none of them.
package com.renvivel.netlib.base;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final EnumMap<ParamType, Map<String, String>> params = new EnumMap<>(ParamType.class);
    private MultipartData multiParts;
    private String bodyJson;
    private String bodyXml;
    private boolean bodyGZip;

    public RequestParams() {
        for (ParamType type : ParamType.values()) {
            params.put(type, new LinkedHashMap<String, String>());
        }
    }

    /** The query parameters. */
    public Map<String, String> getParams() {
        return getParams(ParamType.QUERY);
    }

    public Map<String, String> getParams(ParamType type) {
        return params.get(type);
    }

    public MultipartData getMultiParts() {
        return multiParts;
    }

    public String getBodyJson() {
        return bodyJson;
    }

    public String getBodyXml() {
        return bodyXml;
    }

    public boolean isBodyGZip() {
        return bodyGZip;
    }

    public enum ParamType {
        QUERY, BODY, HEADER
    }
}
