package lib.video.widget.listener;

import android.view.View;

/**
 * Click callback of the SSP player's control and title bars (MGVideoControlView,
 * MGVideoTitleView). onAction carries the bar's progress ticks: duration, position and buffered
 * percentage.
 */
public interface ControlClickListener {

    void onClick(View view);

    void onAction(int what, int arg1, int arg2);
}
