/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.playsdk): how the app supplies the SDK's auth
 * code. The stand-in needs no auth code and never asks for one.
 */
package com.obrilor.playsdk.register;

public interface IAuthCodeGetter {
    void getAuthCode(AuthCodeCallBack callback);

    interface AuthCodeCallBack {
        void onSuccess(String authCode);

        void onFail();
    }
}
