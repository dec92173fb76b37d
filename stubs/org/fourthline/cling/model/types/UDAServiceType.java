// Stand-in for Cling 2.x (org.fourthline.cling.model.types.UDAServiceType), not served: a
// standard UPnP service type (namespace schemas-upnp-org), version 1 unless given.
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
