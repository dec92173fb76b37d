/*
 * JSON model of an ad event: a type, string parameters and a full-screen flag.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.util.Map;

public class ADEventBean implements JsonInterface {
    public String type;
    public Map<String, String> params;
    public boolean isFullScreen;
}
