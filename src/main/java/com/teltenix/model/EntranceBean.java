/*
 * JSON and Serializable model with four public strings: from, lob, testTag and uid.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class EntranceBean implements JsonInterface, Serializable {

    /**
     * Because the fields are public, code can bypass the getters and setters. The setters only
     * assign, so direct writes behave the same, and unset fields read as null either way.
     */
    public String from;
    public String lob;
    public String testTag;
    public String uid;

    public String getFrom() {
        return from;
    }

    public String getLob() {
        return lob;
    }

    public String getTestTag() {
        return testTag;
    }

    public String getUid() {
        return uid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLob(String lob) {
        this.lob = lob;
    }

    public void setTestTag(String testTag) {
        this.testTag = testTag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
