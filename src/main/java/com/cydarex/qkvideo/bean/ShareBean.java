package com.cydarex.qkvideo.bean;

/**
 * Share info of the app: the url put into the share QR code.
 */
public class ShareBean {
    private String share_url;

    public String getShare_url() {
        return share_url;
    }
}
