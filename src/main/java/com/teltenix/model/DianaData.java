/*
 * JSON model pairing a type string with a DianaNotifyData payload.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class DianaData implements JsonInterface, Serializable {
    public String type;

    public DianaNotifyData data;
}
