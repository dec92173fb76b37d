// Stand-in for Cling 2.x (org.fourthline.cling.model.meta.Service), not served: one service of a
// device (its type) and what carries out its actions.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.types.ServiceType;

public class Service {

    private final ServiceType serviceType;
    private final ActionExecutor executor;

    public Service(ServiceType serviceType, ActionExecutor executor) {
        this.serviceType = serviceType;
        this.executor = executor;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ActionExecutor getExecutor() {
        return executor;
    }
}
