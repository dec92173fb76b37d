// Stand-in for Cling 2.x support (org.fourthline.cling.support.avtransport.callback.Seek), not served:
// the AVTransport Seek action to a track time (REL_TIME, "H+:MM:SS"); failure is the caller's.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Seek extends ActionCallback {

    public Seek(Service service, String relativeTimeTarget) {
        super(new ActionInvocation(service, "Seek"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Unit", "REL_TIME");
        getActionInvocation().setInput("Target", relativeTimeTarget);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
