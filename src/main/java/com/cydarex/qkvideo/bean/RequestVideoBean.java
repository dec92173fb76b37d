package com.cydarex.qkvideo.bean;

/**
 * Body of the search feedback ("request a video"): the title the user asks for.
 */
public class RequestVideoBean {
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
