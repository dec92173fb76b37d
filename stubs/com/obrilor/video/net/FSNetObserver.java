/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.net): hears network changes from
 * FSNetMonitor, on the main thread.
 */
package com.obrilor.video.net;

public interface FSNetObserver {
    void notify(NetAction action);

    final class NetAction {
        private final boolean available;

        NetAction(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
