/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.entity): an episode's play data
 * (vendor API data).
 */
package com.obrilor.video.mobile.entity;

public class LeTvEpisodeInfo {
    private PlayInfoList plays;

    public PlayInfoList getPlays() {
        return plays;
    }
}
