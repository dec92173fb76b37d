/*
 * Lists the animation kinds that callers can choose as plain constants.
 */
package com.renvivel.animation;

public enum AnimationType {
    SCALE,
    SCALEMIDDLE,

    SCALERIGHTBOTTOM,
    SCALERIGHTBOTTOMINVER,
    TRANSLATIONX,

    ALPHE,

    ALPHE1,

    TRANSLATIONXOUT;

}
