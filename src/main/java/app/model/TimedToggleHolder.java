/*
 * Keeps an active flag, set by the constructor, and a long duration that stays zero until
 * setDuration is called; both have getters and setters.
 */
package app.model;

public class TimedToggleHolder {
    private long duration;
    private boolean active;

    public TimedToggleHolder(boolean value) {
        this.active = value;
    }

    public long getDuration() {
        return duration;
    }

    public boolean getActive() {
        return active;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }
}
