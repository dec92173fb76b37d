/*
 * Holds one mutable public String url that the constructor sets.
 */
package app.model;

public class UrlHolder {
    public String url;

    public UrlHolder(String url) {
        this.url = url;
    }
}
