/*
 * Stand-in for the obrilor/fun play SDK (com.fun.xm): the URL resolver made by FSPlayer.create.
 */
package com.fun.xm;

public interface FSIVideoPlayer {
    void setDebug(boolean debug);

    /** Resolves the request and answers onDefinition then onReceiveUrl (or onFailed). */
    void requestAndPrepare(FSVideoReqData reqData);

    /** Resolves ahead of time without answering; a later request for it is answered at once. */
    void preRequestPlayUrl(FSVideoReqData reqData);

    /** Answers onReceiveUrl again for the request with this unique id, at the given definition. */
    void changeDefinition(String uniqueId, Definition definition);

    void onMediaPlayerPrepared();

    void onActivityPause();

    void onActivityResume();

    void onActivityDestroy();
}
