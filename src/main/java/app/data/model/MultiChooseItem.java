package app.data.model;

/**
 * One choice of a multi-choose ad: the text shown and whether it is selected.
 */
public class MultiChooseItem {
    public boolean selected;
    private String displayText;

    public String getDisplayText() {
        return displayText;
    }
}
