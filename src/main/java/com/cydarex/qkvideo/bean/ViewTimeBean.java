/*
 * Holds an int time, a long showTime and a hasShow flag. The constructor sets time and hasShow,
 * while showTime stays 0 until setShowTime is called.
 */
package com.cydarex.qkvideo.bean;

public class ViewTimeBean {

    /**
     * Reads 0 until setShowTime runs, so callers cannot tell "never set" apart from an explicit 0.
     */
    private long showTime;
    private int time;
    private boolean hasShow;

    public ViewTimeBean(int time, boolean hasShow) {
        this.time = time;
        this.hasShow = hasShow;
    }

    public long getShowTime() {
        return showTime;
    }

    public int getTime() {
        return time;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
