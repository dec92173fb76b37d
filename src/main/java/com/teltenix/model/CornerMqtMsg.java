/*
 * JSON message carrying a protocol number and a live_float MqtData payload.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

public class CornerMqtMsg implements JsonInterface {
    public int protocol;
    public MqtData live_float;
}
