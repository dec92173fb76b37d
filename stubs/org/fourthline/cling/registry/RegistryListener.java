// Stand-in for Cling 2.x (org.fourthline.cling.registry.RegistryListener), not served: told when
// a device found on the network enters or leaves the registry (on the stack thread).
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {

    void remoteDeviceAdded(Registry registry, Device device);

    void remoteDeviceRemoved(Registry registry, Device device);
}
