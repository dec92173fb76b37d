/*
 * Stand-in for the WeChat OpenSDK (sign-in only): base of the requests sent through IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
