/*
 * JSON and Serializable event record: model type, action and a string-to-string parameter map.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;
import java.util.Map;

public class DianaEventBean implements JsonInterface, Serializable {
    public String modelType;
    public String action;
    public Map<String, String> params;
}
