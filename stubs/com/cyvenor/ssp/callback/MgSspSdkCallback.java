/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): answers of MgtvSspPlayer.loadFeedView /
 * loadImmersionView, on the main thread. The stand-in answers onStarted(SspViewInterface) or
 * onFail; it never hands out an SspFragment and never asks for a login.
 */
package com.cyvenor.ssp.callback;

import com.cyvenor.ssp.MgSspLoginStatusReceiver;
import com.cyvenor.ssp.SspViewInterface;
import com.cyvenor.ssp.fragment.SspFragment;

public interface MgSspSdkCallback {
    void onStarted(SspFragment fragment);

    void onStarted(SspViewInterface view);

    void onFail(int errCode, String msg);

    void gotoLogin(MgSspLoginStatusReceiver receiver);
}
