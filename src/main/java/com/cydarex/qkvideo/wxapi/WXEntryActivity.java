/*
 * Handles the intent WeChat opens it with, both on create and on a repeat launch, and finishes at
 * once without showing anything. WeChat calls back `onResp`; only a `SendAuth` sign-in answer is
 * posted on the default EventBus, and requests are ignored.
 */
package com.cydarex.qkvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.model.AuthResponseHolder;

/**
 * WeChat callback screen: hands its intent to the WeChat API, posts the sign-in answer
 * ({@link SendAuth.Resp}) as an {@link AuthResponseHolder} for LoginWechatActivity, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the WeChat SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later `getIntent` sees this launch rather than the first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type, such as a share result, is dropped without a post.
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(new AuthResponseHolder((SendAuth.Resp) resp));
        }
    }
}
