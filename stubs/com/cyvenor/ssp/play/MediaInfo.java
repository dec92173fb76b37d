/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): what PlayerCore.prepare plays: the vendor
 * video id and the content id (the app's authorised content set).
 */
package com.cyvenor.ssp.play;

public class MediaInfo {
    public String videoId;
    public String contentId;
}
