/*
 * Final class with no fields, constructors or methods declared.
 */
package app.ad.empty;

public final class EmptyHolder {
}
