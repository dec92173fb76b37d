package com.cydarex.qkvideo.bean;

/**
 * Answer of the version check: newest version name, download url, release notes and state
 * (1 = optional update, offered once a day; -1 = forced).
 */
public class UpdateBean {
    private int state;
    private String newVersion;
    private String url;
    private String text;

    public int getState() {
        return state;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
