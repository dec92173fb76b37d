package com.cydarex.qkvideo.bean;

/**
 * Answer of the version check as the user page reads it: newest version name and download url.
 */
public class AppVersionModel {
    private String newVersion;
    private String url;

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }
}
