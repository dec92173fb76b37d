/*
 * Declares a class with no fields or methods.
 */
package app.net;

public class EmptyHolder {
}
