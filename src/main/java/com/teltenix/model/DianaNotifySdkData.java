/*
 * JSON and Serializable model of five private strings, appid, lob, sptime, ntime and act, reached
 * only through getter and setter pairs sorted alphabetically.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class DianaNotifySdkData implements JsonInterface, Serializable {

    /**
     * Setters store values without checks, and getters return null for any field that was never
     * set.
     */
    private String appid;
    private String lob;
    private String sptime;
    private String ntime;
    private String act;

    public String getAct() {
        return act;
    }

    public String getAppid() {
        return appid;
    }

    public String getLob() {
        return lob;
    }

    public String getNtime() {
        return ntime;
    }

    public String getSptime() {
        return sptime;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setLob(String lob) {
        this.lob = lob;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public void setSptime(String sptime) {
        this.sptime = sptime;
    }

}
