// Stand-in for Cling 2.x (org.fourthline.cling.model.action.ActionException), not served: a UPnP
// error code and description a service answers an action with.
package org.fourthline.cling.model.action;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + " (" + errorCode + ")";
    }
}
