/*
 * Two-call contract for components that are started and later stopped.
 */
package app.adx;

public interface AdLifecycle {

    void start();
    void stop();

}
