// Stand-in for Cling 2.x (org.fourthline.cling.model.message.UpnpResponse), not served: the
// status line a device answered a failed action with.
package org.fourthline.cling.model.message;

public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
