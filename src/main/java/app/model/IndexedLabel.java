/*
 * Pairs a mutable public int index with a String label, both set by the constructor.
 */
package app.model;

public class IndexedLabel {
    public int index;

    public String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
