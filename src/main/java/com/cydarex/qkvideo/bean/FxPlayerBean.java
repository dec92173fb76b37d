package com.cydarex.qkvideo.bean;

/**
 * One play-url request of the preload queue: the episode's play link and video id, the tag of
 * whoever asked (a category code or a manager's TAG), whether it is urgent (the clip about to
 * play), and its result: the resolved url, or error.
 */
public class FxPlayerBean {
    private String tag;
    private String playLink;
    private String videoId;
    private boolean urgent;
    private String url;
    private boolean error;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
