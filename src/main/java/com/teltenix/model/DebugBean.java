/*
 * JSON model with three private strings, host, server and st.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

public class DebugBean implements JsonInterface {

    private static final long serialVersionUID = -2741117225907726949L;

    /**
     * These fields are reached only through the getter and setter pairs below; setters store
     * values unchecked, and unset fields read as null.
     */
    private String host;
    private String server;
    private String st;

    public String getHost() {
        return host;
    }

    public String getServer() {
        return server;
    }

    public String getSt() {
        return st;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
