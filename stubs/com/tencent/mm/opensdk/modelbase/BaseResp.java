/*
 * Stand-in for the WeChat OpenSDK (sign-in only): base of the answers handed to
 * IWXAPIEventHandler.onResp, with the result code.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
