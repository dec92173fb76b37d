/*
 * Stand-in for the obrilor/fun play SDK (com.fun.xm): answers of FSIVideoPlayer requests, on the
 * main thread.
 */
package com.fun.xm;

import com.obrilor.playsdk.constant.FSError;

import java.util.List;

public interface FSCallback {
    void onDefinition(List<Definition> definitionList, Definition recommend);

    void onReceiveUrl(String url);

    void onFailed(FSError error);
}
