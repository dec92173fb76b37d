/*
 * Stand-in for the WeChat OpenSDK (sign-in only). There is no WeChat client here: sendReq(SendAuth.Req)
 * starts the app's own callback activity com.cydarex.qkvideo.wxapi.WXEntryActivity by an explicit
 * intent, and handleIntent(intent, handler) on that intent answers the handler with a
 * SendAuth.Resp (ERR_OK, a fresh random code, the request's state).
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public final class WXAPIFactory {
    private static final String ENTRY_ACTIVITY = "com.cydarex.qkvideo.wxapi.WXEntryActivity";
    private static final String EXTRA_COMMAND = "wxapi_stand_in_command";
    private static final String EXTRA_APP_ID = "wxapi_stand_in_app_id";
    private static final String EXTRA_STATE = "wxapi_stand_in_state";
    private static final String EXTRA_SCOPE = "wxapi_stand_in_scope";
    private static final String COMMAND_AUTH = "sendAuth";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, while the real OpenSDK uses it to decide whether to verify
     * the installed WeChat client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private final String appId;
        private final SecureRandom random = new SecureRandom();

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // The real sendReq fails when no WeChat client can take the request, but here any
            // SendAuth.Req with a context succeeds.
            if (!(req instanceof SendAuth.Req) || context == null) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            Intent intent = new Intent();
            intent.setClassName(context, ENTRY_ACTIVITY);
            intent.putExtra(EXTRA_COMMAND, COMMAND_AUTH);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_STATE, auth.state);
            intent.putExtra(EXTRA_SCOPE, auth.scope);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !COMMAND_AUTH.equals(intent.getStringExtra(EXTRA_COMMAND))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = newCode();
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }

        private String newCode() {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        }
    }
}
