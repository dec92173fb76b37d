// Stand-in for Cling 2.x support (org.fourthline.cling.support.renderingcontrol.callback.GetMute), not served:
// the RenderingControl GetMute action on the Master channel; the answer goes to received.
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetMute extends ActionCallback {

    public GetMute(Service service) {
        super(new ActionInvocation(service, "GetMute"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, (Boolean) invocation.getOutput("CurrentMute"));
    }

    public abstract void received(ActionInvocation invocation, boolean currentMute);
}
