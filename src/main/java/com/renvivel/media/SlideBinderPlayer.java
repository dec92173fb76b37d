/*
 * Changes how volume is applied: suppressVolume blocks it. While bound, or with no view, it goes
 * through setVolume. Only an unbound player with a view sets volume directly.
 */
package com.renvivel.media;

import android.content.Context;

public class SlideBinderPlayer extends BinderPlayer {

    private boolean suppressVolume;

    public SlideBinderPlayer(Context context) {
        super(context);
    }

    @Override
    public void applyVolume() {
        if (binding || videoView == null || suppressVolume) {
            if (!suppressVolume) {
                if (muted) {
                    setVolume(0f, 0f);
                } else {
                    setVolume(1f, 1f);
                }
            }
            return;
        }
        super.applyVolume();
    }
}
