/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): PlayerCore's listener types.
 * onVideoStartPlaying(true) is the first start of a media, false a later resume.
 */
package com.cyvenor.ssp.play.playsdk;

public interface PlayListener {

    interface OnVideoPreparedListener {
        void onVideoPrepared();
    }

    interface OnVideoStartPlayingListener {
        void onVideoStartPlaying(boolean first);
    }

    interface OnVideoPausedListener {
        void OnVideoPaused();
    }

    interface OnVideoCompleteListener {
        void onVideoComplete();
    }

    interface OnErrorListener {
        void onError(String message);
    }
}
