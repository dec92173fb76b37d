package app.video.view.listener;

import android.view.View;

/**
 * Click callback of the home autoplay controller (AVideoSimpleController). onExtraEvent is for
 * events that carry three numbers; the controller itself only reports clicks.
 */
public interface VideoClickListener {

    void onClick(View v);

    void onExtraEvent(int what, int arg1, int arg2);
}
