// Stand-in for Cling 2.x support (org.fourthline.cling.support.avtransport.callback.SetAVTransportURI), not served:
// the AVTransport SetAVTransportURI action: the media URL and its DIDL-Lite metadata; failure is the caller's.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {

    public SetAVTransportURI(Service service, String uri, String metadata) {
        super(new ActionInvocation(service, "SetAVTransportURI"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("CurrentURI", uri);
        getActionInvocation().setInput("CurrentURIMetaData", metadata);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
