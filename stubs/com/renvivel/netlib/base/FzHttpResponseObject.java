// Stand-in for the ad SDK's net library (com.renvivel.netlib.base.FzHttpResponseObject): a parsed
// JSON response, its whole body in data plus the code and message fields the executor copies out.
package com.renvivel.netlib.base;

import com.google.gson.JsonElement;

public class FzHttpResponseObject {
    public JsonElement data;
    private int code;
    private int errorCode;
    private String msg;
    private String errorMsg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
