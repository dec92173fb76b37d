/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): what a feed / immersion view is opened with:
 * its type, the content id and the developer token.
 */
package com.cyvenor.ssp.auth;

public class EntranceInfo {
    private String type;
    private String contentId;
    private String token;

    public void setType(String type) {
        this.type = type;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // Read by MgtvSspPlayer.

    public String getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public String getToken() {
        return token;
    }
}
