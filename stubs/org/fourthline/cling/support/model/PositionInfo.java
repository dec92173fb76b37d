// Stand-in for Cling 2.x support (org.fourthline.cling.support.model.PositionInfo), not served:
// where playback of the current track stands, as a renderer's AVTransport reports it.
package org.fourthline.cling.support.model;

import org.fourthline.cling.model.ModelUtil;

public class PositionInfo {

    private final String trackDuration;
    private final String relTime;
    private final String absTime;

    public PositionInfo(String trackDuration, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }

    /**
     * 0 when the renderer does not know the duration.
     */
    public long getTrackDurationSeconds() {
        return seconds(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        return seconds(relTime);
    }

    /**
     * Elapsed time as a whole percentage of the duration, 0 while the duration is unknown.
     */
    public int getElapsedPercent() {
        long elapsed = getTrackElapsedSeconds();
        long total = getTrackDurationSeconds();
        if (elapsed == 0 || total == 0) {
            return 0;
        }
        return (int) (elapsed * 100 / total);
    }

    private static long seconds(String time) {
        try {
            return ModelUtil.fromTimeString(time);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "(PositionInfo) Duration: " + trackDuration + " RelTime: " + relTime + " AbsTime: " + absTime;
    }
}
