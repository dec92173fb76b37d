// Stand-in for Cling 2.x (org.fourthline.cling.model.meta.DeviceDetails), not served: a device's
// descriptive details (friendly name shown to users, manufacturer, model).
package org.fourthline.cling.model.meta;

public class DeviceDetails {

    final String friendlyName;
    final String manufacturer;
    final String modelName;

    public DeviceDetails(String friendlyName, String manufacturer, String modelName) {
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
