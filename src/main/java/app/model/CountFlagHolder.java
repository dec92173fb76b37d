/*
 * Bundles a mutable public int count and boolean flag, both set by the constructor.
 */
package app.model;

public class CountFlagHolder {
    public int count;

    public boolean flag;

    public CountFlagHolder(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }
}
