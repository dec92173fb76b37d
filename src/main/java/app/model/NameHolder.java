/*
 * Holds one mutable public String name that the constructor sets.
 */
package app.model;

public class NameHolder {
    public NameHolder(String name) {
        this.name = name;
    }

    public String name;
}
