// Stand-in for Cling 2.x support (org.fourthline.cling.support.avtransport.callback.GetMediaInfo), not served:
// the AVTransport GetMediaInfo action; the answer goes to received.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

    public GetMediaInfo(Service service) {
        super(new ActionInvocation(service, "GetMediaInfo"));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Cling builds MediaInfo from the whole output map, but this stub copies only these four
        // outputs, as strings.
        received(invocation, new MediaInfo((String) invocation.getOutput("CurrentURI"),
                (String) invocation.getOutput("MediaDuration"), (String) invocation.getOutput("PlayMedium"),
                (String) invocation.getOutput("RecordMedium")));
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
