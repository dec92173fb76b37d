// Stand-in for Cling 2.x (org.fourthline.cling.registry.Registry), not served: the devices the
// control point has found, keyed by UDN, and the listeners told when one enters or leaves.
// Listeners are called on the thread that changes the registry (the stack thread).
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

    private final Map<UDN, Device> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /**
     * A device already known (same UDN) is only refreshed; listeners hear of new devices alone.
     */
    public void addDevice(Device device) {
        synchronized (this) {
            if (devices.put(device.getIdentity().getUdn(), device) != null) {
                return;
            }
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void removeDevice(Device device) {
        synchronized (this) {
            if (devices.remove(device.getIdentity().getUdn()) == null) {
                return;
            }
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, device);
        }
    }

    public void removeAllRemoteDevices() {
        for (Device device : getDevices()) {
            removeDevice(device);
        }
    }
}
