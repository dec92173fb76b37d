// Stand-in for Cling 2.x support (org.fourthline.cling.support.avtransport.callback.GetPositionInfo), not served:
// the AVTransport GetPositionInfo action; the answer goes to received.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Cling hands PositionInfo the whole output map, but this stub reads only these three and
        // drops the track, URI and metadata.
        received(invocation, new PositionInfo((String) invocation.getOutput("TrackDuration"),
                (String) invocation.getOutput("RelTime"), (String) invocation.getOutput("AbsTime")));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
