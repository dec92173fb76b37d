// Stand-in for Cling 2.x (org.fourthline.cling.model.meta.Device), not served: a UPnP device with
// its identity (UDN), details (friendly name) and services. Two devices are equal when their
// UDNs are.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public class Device {

    private final DeviceIdentity identity;
    private final DeviceDetails details;
    private final Service[] services;

    public Device(DeviceIdentity identity, DeviceDetails details, Service... services) {
        this.identity = identity;
        this.details = details;
        this.services = services;
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /**
     * The first service implementing the given type (at its version or later), or null.
     */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    public String getDisplayString() {
        return details.manufacturer + " " + details.modelName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + " " + details.friendlyName;
    }
}
