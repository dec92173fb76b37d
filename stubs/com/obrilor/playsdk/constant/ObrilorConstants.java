/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.playsdk): build switches. The replacement
 * backend serves no H.265 TS streams; the default definition is "dvd" (Definition 2).
 */
package com.obrilor.playsdk.constant;

public final class ObrilorConstants {
    public static final boolean SUPPORT_H265_TS = false;
    public static final String DEFAULT_PLAY_DEFINITION = "dvd";

    private ObrilorConstants() {
    }
}
