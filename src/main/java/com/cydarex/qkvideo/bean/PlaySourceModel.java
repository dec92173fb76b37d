/*
 * Describes one playback source: its name, play type, link, episode count and status, and the list
 * of PlayEpisodesModel entries it offers. The getters return the stored values, with one
 * exception: getMediaType substitutes "1" when no media type is stored.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;
import java.util.List;

public class PlaySourceModel implements Serializable {

    /**
     * Fixes the serialized form, so data written under this value still deserializes as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 3902345228766400645L;

    private int sourceType;
    private String currentEpisode;
    private String name;
    /**
     * Starts as "", so getUpdateCycle returns an empty string rather than null unless null is set
     * explicitly.
     */
    private String updateCycle = "";
    private String mediaType;
    private String episodeStatus;
    private int playType;
    private String playLink;
    private String episodeCount;
    /**
     * The list is kept by reference: getEpisodes hands back the same instance, and changes made
     * through it are seen by every holder.
     */
    private List<PlayEpisodesModel> episodes;

    public String getCurrentEpisode() {
        return currentEpisode;
    }

    public String getEpisodeCount() {
        return episodeCount;
    }

    public String getEpisodeStatus() {
        return episodeStatus;
    }

    public List<PlayEpisodesModel> getEpisodes() {
        return episodes;
    }

    /**
     * A null field is reported as "1" while the field itself stays null. After setMediaType(null),
     * the getter therefore still returns "1".
     */
    public String getMediaType() {

        return mediaType == null ? "1" : mediaType;
    }

    public String getName() {
        return name;
    }

    public String getPlayLink() {
        return playLink;
    }

    public int getPlayType() {
        return playType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUpdateCycle() {
        return updateCycle;

    }

    public void setCurrentEpisode(String currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setEpisodeStatus(String episodeStatus) {
        this.episodeStatus = episodeStatus;
    }

    public void setEpisodes(List<PlayEpisodesModel> episodes) {
        this.episodes = episodes;
    }


    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUpdateCycle(String updateCycle) {
        this.updateCycle = updateCycle;
    }
}
