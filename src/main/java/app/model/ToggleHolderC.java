/*
 * Keeps one private boolean, enabled, which the constructor sets and which getEnabled and
 * setEnabled read and change.
 */
package app.model;

public class ToggleHolderC {
    public ToggleHolderC(boolean flag) {
        this.enabled = flag;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;
}
