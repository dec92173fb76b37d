/*
 * JSON and Serializable notification payload holding an action and a reason.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class DianaNotifyData implements JsonInterface, Serializable {
    public String action;
    public String reason;
}
