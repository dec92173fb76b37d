/*
 * Stand-in for the obrilor/fun play SDK (com.fun.xm): one play request. cmCode is the media
 * (album) code, ceCode the episode code; a request made from a single video id uses it for both.
 */
package com.fun.xm;

public class FSVideoReqData {
    public String mUniqueID;
    private String cmCode;
    private String ceCode;
    private String uid;
    private String source = "";
    private final Definition selectedDefinition;

    public FSVideoReqData(String videoId, Definition definition, boolean singleVideo) {
        this.cmCode = videoId;
        this.ceCode = videoId;
        this.selectedDefinition = definition;
        this.mUniqueID = videoId;
    }

    public FSVideoReqData(String mediaCode, String episodeCode, String uid, Definition definition) {
        this.cmCode = mediaCode;
        this.ceCode = episodeCode;
        this.uid = uid;
        this.selectedDefinition = definition;
        this.mUniqueID = mediaCode + "_" + episodeCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCmCode() {
        return cmCode;
    }

    public void setCmCode(String cmCode) {
        this.cmCode = cmCode;
    }

    public String getCeCode() {
        return ceCode;
    }

    public void setCeCode(String ceCode) {
        this.ceCode = ceCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Definition getSelectedDefinition() {
        return selectedDefinition;
    }

    @Override
    public String toString() {
        return "FSVideoReqData{cm=" + cmCode + ", ce=" + ceCode + ", uid=" + uid + ", source=" + source
                + ", id=" + mUniqueID + ", " + selectedDefinition + "}";
    }
}
