// Stand-in for Cling 2.x support (org.fourthline.cling.support.avtransport.callback.Play), not served:
// the AVTransport Play action (speed 1); failure is the caller's.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Play extends ActionCallback {

    public Play(Service service) {
        super(new ActionInvocation(service, "Play"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Speed", "1");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
