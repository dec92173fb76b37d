/*
 * Bundles a mutable public boolean flag and int count; the constructor takes flag first.
 */
package app.model;

public class FlagCountHolder {
    public boolean flag;

    public int count;

    public FlagCountHolder(boolean flag, int count) {
        this.count = count;
        this.flag = flag;
    }
}
