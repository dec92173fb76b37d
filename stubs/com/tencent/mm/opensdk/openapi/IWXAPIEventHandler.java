/*
 * Stand-in for the WeChat OpenSDK (sign-in only): implemented by the app's wxapi.WXEntryActivity,
 * which hands its intent to IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
