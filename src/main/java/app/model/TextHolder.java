/*
 * Holds one mutable public String text that the constructor sets.
 */
package app.model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
