/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.playsdk): shared player state. PLAYER_STATE is
 * 0 idle, 1 requesting, 2 media prepared; LAST_PLAY_REQUEST_TIME is set by the app.
 */
package com.obrilor.playsdk.constant;

public final class FSPlayerConstants {
    public static volatile long LAST_PLAY_REQUEST_TIME;
    public static volatile int PLAYER_STATE;

    private FSPlayerConstants() {
    }
}
