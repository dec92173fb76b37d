/*
 * Scroller that replaces any caller-given scroll duration with its own, 800 by default, or with
 * zero when ignoreDuration is set.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private int duration = 800;
    private boolean ignoreDuration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public DurationScroller(Context context) {
        super(context);
    }

    public void setIgnoreDuration(boolean ignoreDuration) {
        this.ignoreDuration = ignoreDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int d) {
        // The d argument is discarded, so callers cannot change the duration for a single scroll.
        super.startScroll(startX, startY, dx, dy, ignoreDuration ? 0 : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Both overloads reach the five-argument super call with the same chosen duration.
        super.startScroll(startX, startY, dx, dy, ignoreDuration ? 0 : duration);
    }
}
