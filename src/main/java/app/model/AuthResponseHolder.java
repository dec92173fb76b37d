/*
 * Holds one SendAuth.Resp response, set by the constructor and later read or replaced through the
 * getter and setter.
 */
package app.model;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class AuthResponseHolder {
    private SendAuth.Resp response;

    public AuthResponseHolder(SendAuth.Resp resp) {
        super();
        this.response = resp;
    }

    public SendAuth.Resp getResponse() {
        return response;
    }

    public void setResponse(SendAuth.Resp response) {
        this.response = response;
    }
}
