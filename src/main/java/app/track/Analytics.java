package app.track;

/**
 * The ad layer's analytics: it holds the name of the current event, set by the layer before it
 * reports.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private String event = "";

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void setEvent(String event) {
        this.event = event == null ? "" : event;
    }

    public String getEvent() {
        return event;
    }
}
