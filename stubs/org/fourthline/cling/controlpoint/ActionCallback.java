// Stand-in for Cling 2.x (org.fourthline.cling.controlpoint.ActionCallback), not served: one
// action invocation sent to a device's service; run() delivers it and then calls success or
// failure (with the UPnP error the device answered).
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        try {
            actionInvocation.getService().getExecutor().execute(actionInvocation);
        } catch (RuntimeException e) {
            actionInvocation.setFailure(new ActionException(501, "Action Failed: " + e));
        }
        ActionException failure = actionInvocation.getFailure();
        if (failure == null) {
            success(actionInvocation);
        } else {
            UpnpResponse response = new UpnpResponse(500, "Internal Server Error");
            failure(actionInvocation, response,
                    "Error: " + failure.getMessage() + " (HTTP response was: " + response + ")");
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
