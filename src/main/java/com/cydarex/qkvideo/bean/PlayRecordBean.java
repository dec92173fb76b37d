/*
 * Builds a flat, string-based play record from an AlbumModel through the static form method. Where
 * the album has a current play source, its source, source name and episode count are taken from
 * that source; otherwise they come from the album's own fields. Numeric values are turned into
 * text by concatenating them with an empty string. state starts as "1", and form leaves it
 * unchanged.
 */
package com.cydarex.qkvideo.bean;

import app.util.MediaUtils;

public class PlayRecordBean {

    private String picW;
    private String albumId;
    private String updatedTs;
    private String episodes;
    private String currentEpisode;
    /**
     * Defaults to "1". form never sets it, so only setState changes it.
     */
    private String state = "1";
    private String progress;
    private String source;
    private String sourceName;
    private String videoType;
    private String videoName;
    private String percent;
    private int showType;

    /**
     * model must be non-null, or the first getter call throws NullPointerException.
     * getmCurrPlaySource is checked again before each of the three fields it supplies, so each of
     * those fields falls back independently to the album's own value.
     */
    public static PlayRecordBean form(AlbumModel model) {
        PlayRecordBean recordBean = new PlayRecordBean();
        recordBean.setAlbumId(model.getAlbumId());
        recordBean.setVideoName(model.getName());
        recordBean.setPicW(model.getPicW());
        recordBean.setVideoType(model.getVideoType());
        // Concatenating with "" gives decimal text, so a current index of 3 becomes "3". A null
        // object value becomes the text "null", not null.
        recordBean.setCurrentEpisode(""+model.getCurIndex());
        recordBean.setProgress(""+model.getmCurrentProcess());
        // When a play source exists, its int playType is stored as text, so 2 becomes "2".
        // Otherwise the album's source string is copied as is.
        if (model.getmCurrPlaySource()!=null){
            recordBean.setSource(""+model.getmCurrPlaySource().getPlayType());
        }else {
            recordBean.setSource(model.getSource());
        }
        if (model.getmCurrPlaySource() != null){
            recordBean.setSourceName(model.getmCurrPlaySource().getName());
        }else {
            recordBean.setSourceName(model.getSourceName());
        }
        // A missing timestamp is replaced by the current epoch time in milliseconds as text, so
        // every record has a non-null updatedTs.
        if (model.getUpdatedTs()==null){
            recordBean.setUpdatedTs(""+System.currentTimeMillis());
        }else {
            recordBean.setUpdatedTs(""+model.getUpdatedTs());
        }
        recordBean.setPercent(""+model.getmCurPercent());
        // showType is parsed only when it is non-null and MediaUtils.isInt accepts it. Otherwise
        // the field keeps its default of 0.
        if (null!=model.getShowType()&&MediaUtils.isInt(model.getShowType())) {
            recordBean.setShowType(Integer.parseInt(model.getShowType()));
        }
        if (model.getmCurrPlaySource() != null) {
            // The episode count comes from the play source's episodeCount string. When there is no
            // play source, the album's episodes value is used instead.
            recordBean.setEpisodes(model.getmCurrPlaySource().getEpisodeCount());
        }else {
            recordBean.setEpisodes(model.getEpisodes());
        }
        return recordBean;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getCurrentEpisode() {
        return currentEpisode;
    }

    public String getEpisodes() {
        return episodes;
    }

    public String getPercent() {
        return percent;
    }

    public String getPicW() {
        return picW;
    }

    public String getProgress() {
        return progress;
    }

    public String getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getState() {
        return state;
    }

    public String getUpdatedTs() {
        return updatedTs;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCurrentEpisode(String currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setEpisodes(String episodes) {
        this.episodes = episodes;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdatedTs(String updatedTs) {
        this.updatedTs = updatedTs;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
