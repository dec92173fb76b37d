/*
 * Holds the data for one playable episode: its names, links, pictures, download and cache state,
 * author details, and a reference to its parent AlbumModel. The fields are filled through setters
 * or through Gson deserialization, and the JSON key "id" maps into videoId. getTag is the only
 * accessor that computes its result: it joins the tag prefix with videoId. No setter validates or
 * normalises its input, so every getter returns exactly what was last stored, including null.
 */
package com.cydarex.qkvideo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayEpisodesModel implements Serializable {

    /**
     * Keeps the serialized form stable. Changing this value makes bytes written under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5842897521160216501L;

    private String name;
    private String videoName;
    private String channel;
    private String playLink;
    private String source;
    private String videoFlag;
    private String episode;
    private String realUrl;
    private String picH;
    private String picW;
    /**
     * Because the class is Serializable, a non-null video is serialized along with this object.
     * That works only if AlbumModel is serializable too, or NotSerializableException is thrown.
     */
    private AlbumModel video;
    private int type;
    private String dLink;
    private int state;
    private String cacheFilePath;
    private String globalVid;
    /**
     * A primitive long, so it reads 0 when JSON omits it or it is never set.
     */
    private long videoSize;//视频大小
    private String duration;//剧的视频时长
    /**
     * The prefix defaults to "instant", and getTag appends videoId to it. With videoId "42" the
     * tag becomes "instant42", and with videoId null it becomes "instantnull".
     */
    private String tag = "instant";
    /**
     * Gson reads and writes this field under the JSON key "id", not "videoId". Renaming the field
     * does not change the JSON key, but changing this annotation does.
     */
    @SerializedName("id")
    private String videoId;
    /**
     * An int defaulting to 0. The meaning of each value is decided by the code that reads it.
     */
    private int isPay;//是否为付费
    private String durationSecond;
    private String authorIcon;//作者的头像
    private String authorId;//作者id
    private String authorIntro;

    /**
     * Defaults to false and is changed only through setSelected.
     */
    private boolean isSelected;

    /**
     * Returns a concatenation rather than the field itself. setTag replaces only the prefix, so
     * the result still ends with the current videoId.
     */
    public String getTag() {
        return tag + videoId;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getGlobalVid() {
        return globalVid;
    }

    public String getCacheFilePath() {
        return cacheFilePath;
    }

    public int getState() {
        return state;
    }

    /**
     * The accessor pair is spelled getdLink/setdLink, with a lowercase d after get and set.
     * Callers and bean tools must use that exact spelling.
     */
    public String getdLink() {
        return dLink;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AlbumModel getVideo() {
        return video;
    }

    public void setVideo(AlbumModel video) {
        this.video = video;
    }

    public void setPicH(String picH) {
        this.picH = picH;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public String getPicH() {
        return picH;
    }

    public String getPicW() {
        return picW;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDurationSecond() {
        return durationSecond;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorIntro(String authorIntro) {
        this.authorIntro = authorIntro;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getEpisode() {
        return episode;
    }

    public String getPlayLink() {
        return this.playLink;
    }

    public String getRealUrl() {
        return this.realUrl;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getVideoFlag() {
        return videoFlag;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setdLink(String dLink) {
        this.dLink = dLink;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCacheFilePath(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
    }

    public void setGlobalVid(String globalVid) {
        this.globalVid = globalVid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationSecond(String durationSecond) {
        this.durationSecond = durationSecond;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoFlag(String videoFlag) {
        this.videoFlag = videoFlag;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
