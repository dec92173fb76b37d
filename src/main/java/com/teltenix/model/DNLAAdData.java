/*
 * JSON model holding a cast id and a DebugBean. Both fields are private and are reached only
 * through their getters and setters.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

public class DNLAAdData implements JsonInterface {
    private static final long serialVersionUID = 4459105938290645684L;

    private String castid;
    private DebugBean debug;

    public String getCastid() {
        return castid;
    }

    public DebugBean getDebug() {
        return debug;
    }

    public void setCastid(String castid) {
        this.castid = castid;
    }

    public void setDebug(DebugBean debug) {
        this.debug = debug;
    }
}
