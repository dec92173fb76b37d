/*
 * JSON and Serializable model of twenty-one private String fields, each exposed through one getter
 * and one setter. Getters come first and setters after, both sorted alphabetically. Every value,
 * including time and ntime, is kept as text; no parsing or validation happens here.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class DianaAppBean implements JsonInterface, Serializable {
    /**
     * All fields are Strings, so Java serialization needs no extra work. With no serialVersionUID
     * declared, one is computed from the class shape, so adding or renaming fields changes it.
     */
    private String ver;
    private String act;
    private String termid;
    private String uuid;
    private String did;
    private String appid;
    private String ch;
    private String model;
    private String mf;
    private String sver;
    private String net;
    private String time;
    private String ntime;
    private String abroad;
    private String sdkver;
    private String sessionid;
    private String pix;
    private String bid;
    private String paid;
    private String src;
    private String runsid;

    /**
     * Each getter returns the stored reference as is, and an unset field yields null.
     */
    public String getAbroad() {
        return abroad;
    }

    public String getAct() {
        return act;
    }

    public String getAppid() {
        return appid;
    }

    public String getBid() {
        return bid;
    }

    public String getCh() {
        return ch;
    }

    public String getDid() {
        return did;
    }

    public String getMf() {
        return mf;
    }

    public String getModel() {
        return model;
    }

    public String getNet() {
        return net;
    }

    public String getNtime() {
        return ntime;
    }

    public String getPaid() {
        return paid;
    }

    public String getPix() {
        return pix;
    }

    public String getRunsid() {
        return runsid;
    }

    public String getSdkver() {
        return sdkver;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSrc() {
        return src;
    }

    public String getSver() {
        return sver;
    }

    public String getTermid() {
        return termid;
    }

    public String getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Each setter only assigns. There are no checks and no derived fields to keep in step, so
     * setters accept null or any text, and the order of calls does not matter.
     */
    public void setAbroad(String abroad) {
        this.abroad = abroad;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setPix(String pix) {
        this.pix = pix;
    }

    public void setRunsid(String runsid) {
        this.runsid = runsid;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setSver(String sver) {
        this.sver = sver;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
