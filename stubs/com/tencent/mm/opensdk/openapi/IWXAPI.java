/*
 * Stand-in for the WeChat OpenSDK (sign-in only): the sign-in service made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Sends a SendAuth.Req; false for any other request. */
    boolean sendReq(BaseReq req);

    /** Turns an intent made by sendReq into a SendAuth.Resp for the handler; false for other intents. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
