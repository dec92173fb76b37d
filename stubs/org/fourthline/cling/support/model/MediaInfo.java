// Stand-in for Cling 2.x support (org.fourthline.cling.support.model.MediaInfo), not served: the
// media a renderer's AVTransport holds.
package org.fourthline.cling.support.model;

/**
 * Cling's MediaInfo also holds the track count, metadata, next URI and write status, but this stub
 * keeps only four strings.
 */
public class MediaInfo {

    private final String currentURI;
    private final String mediaDuration;
    private final String playMedium;
    private final String recordMedium;

    public MediaInfo(String currentURI, String mediaDuration, String playMedium, String recordMedium) {
        this.currentURI = currentURI;
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
        this.recordMedium = recordMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getPlayMedium() {
        return playMedium;
    }

    public String getRecordMedium() {
        return recordMedium;
    }
}
