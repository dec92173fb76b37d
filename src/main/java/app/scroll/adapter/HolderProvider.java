/*
 * Supplies a holder of the caller-chosen type through one creation method.
 */
package app.scroll.adapter;

public interface HolderProvider<Holder> {
    Holder createHolder();
}
