// Stand-in for Cling 2.x (org.fourthline.cling.model.types.ServiceType), not served: a service
// type "urn:<namespace>:service:<type>:<version>".
package org.fourthline.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /**
     * True when this is the same namespace and type as that, at that version or a later one.
     */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
