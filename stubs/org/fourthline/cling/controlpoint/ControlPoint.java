// Stand-in for Cling 2.x (org.fourthline.cling.controlpoint.ControlPoint), not served: searches
// the network and runs actions on the devices found, both on the stack thread. The network is
// the in-process StandInRenderer: a search finds that one media renderer and enters it in the
// registry.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.StandInRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ControlPoint {

    private final Registry registry;
    private final ExecutorService executor;

    public ControlPoint(Registry registry, ExecutorService executor) {
        this.registry = registry;
        this.executor = executor;
    }

    public void search() {
        executor.execute(() -> registry.addDevice(StandInRenderer.getInstance().getDevice()));
    }

    public Future<?> execute(ActionCallback callback) {
        return executor.submit(callback);
    }
}
