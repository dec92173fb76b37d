/*
 * JSON model for an ad creative, holding its type string and an integer duration.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

public class ADCreativeInfo implements JsonInterface {

    public String creativeType;
    public int duration;
}
