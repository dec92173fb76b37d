/*
 * Pairs a ctype with an address. The constructor stores its url argument in the addr field.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class WebviewResourceBean implements JsonInterface, Serializable {

    public WebviewResourceBean(String ctype, String url) {
        this.ctype = ctype;
        this.addr = url;
    }

    public String ctype;
    public String addr;
}
