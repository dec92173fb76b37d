/*
 * Wraps one mutable public boolean flag that the constructor sets.
 */
package app.model;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean b) {
        this.flag = b;
    }
}
