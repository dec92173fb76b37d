// Stand-in for Cling 2.x (org.fourthline.cling.android.AndroidUpnpService), not served: what
// binding AndroidUpnpServiceImpl hands out, the UPnP stack's registry and control point.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
