/*
 * Serializable, mutable holder for one download task's state: task id, source links (rawUrl,
 * playLink) and local path, raw numeric progress (videoSize, currentProgress, speed, percent) next
 * to preformatted string copies of those figures, and an int state. No field is derived from
 * another, so whoever updates a number must also set its matching convert string and percent.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;

public class DownloadTaskEntity implements Serializable {
    private long taskId;
    private String name;
    private String rawUrl;
    private String playLink;
    private String path;
    private String convertFileSize;
    private String convertCurrentProgress;
    /**
     * convertSpeed starts as an empty string, while convertFileSize and convertCurrentProgress
     * stay null until set, so reading speed text before any update yields "" rather than null.
     */
    private String convertSpeed = "";
    private long videoSize;
    private long currentProgress;
    private long speed;
    /**
     * percent is stored, not computed: with currentProgress 50 of videoSize 200, percent stays 0
     * until setPercent(25) is called.
     */
    private int percent;
    /**
     * Every new instance starts with taskState 1 rather than Java's default 0; setTaskState
     * replaces it with no range check.
     */
    private int taskState = 1;

    public String getConvertCurrentProgress() {
        return convertCurrentProgress;
    }

    public String getConvertFileSize() {
        return convertFileSize;
    }

    public String getConvertSpeed() {
        return convertSpeed;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPercent() {
        return percent;
    }

    public String getPlayLink() {
        return playLink;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public long getSpeed() {
        return speed;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getTaskState() {
        return taskState;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setConvertCurrentProgress(String convertCurrentProgress) {
        this.convertCurrentProgress = convertCurrentProgress;
    }

    public void setConvertFileSize(String convertFileSize) {
        this.convertFileSize = convertFileSize;
    }

    public void setConvertSpeed(String convertSpeed) {
        this.convertSpeed = convertSpeed;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
