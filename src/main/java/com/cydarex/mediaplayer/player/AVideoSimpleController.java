/*
 * Gesture video controller that adds a seek bar, a thin bottom progress bar, a mute toggle, a
 * source icon and a tappable background to the base layout. initView wires the listeners after the
 * base setup. setProgress copies position and buffering onto both bars unless the user is
 * dragging. The tracking callbacks pause progress updates and fade-out during a drag, then seek to
 * the scaled position. setPlayState shows or hides the controller and bottom bar, and stops or
 * restarts progress updates around buffering.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.video.view.listener.VideoClickListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;

@QAPMInstrumented
public class AVideoSimpleController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Thin progress line kept in step with seekBar by setProgress and cleared on completion.
     */
    public ProgressBar bottomProgress;
    private ImageView sourceIcon;
    private ImageView volumeButton;
    /**
     * Local record of the mute state, flipped on each volume tap; it starts false and is never
     * read back from the player.
     */
    private boolean muted;
    private SeekBar seekBar;
    private ImageView bgView;

    public AVideoSimpleController(@NonNull Context context) {
        super(context);
    }

    public AVideoSimpleController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoSimpleController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives taps on the background view; it must be set before the first such tap, since
     * onClick calls it directly.
     */
    private VideoClickListener clickListener;

    /**
     * Returns this so it can be chained with other setup calls.
     */
    public AVideoSimpleController setClickListener(VideoClickListener mClickListener) {

        clickListener = mClickListener;

        return this;
    }

    public ControlWrapper getControlWrapper() {

        return mControlWrapper;

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_av_simple_controller;
    }

    @Override
    public void initView() {
        // Runs the base setup before looking up this layout's views.
        super.initView();
        bottomProgress = findViewById(R.id.bottom_progress);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        sourceIcon = findViewById(R.id.av_source_icon);
        volumeButton = findViewById(R.id.btn_volume);
        volumeButton.setOnClickListener(this);
        bgView = findViewById(R.id.av_bg_view);
        bgView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_volume) {

            if (!muted) {

                muted = true;

            } else {

                muted = false;

            }

            // The button's selected state follows the flag, and the player is muted to match.
            volumeButton.setSelected(muted);

            mControlWrapper.setMute(muted);

        } else if (id == R.id.av_bg_view) {

            clickListener.onClick(v);

        }
    }

    /**
     * True while the user drags the seek bar; setProgress skips updates then so the thumb is not
     * pulled back under the finger.
     */
    private boolean tracking;
    /**
     * Defaults to true; when false the bottom bar stays invisible while playing.
     */
    private boolean showProgressBar = true;

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags pass; the callback also fires for setProgress calls made in code.
        if (!fromUser) {

            return;

        }

        long newPosition = mControlWrapper.getDuration() * progress / this.seekBar.getMax();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        tracking = true;
        // Stops progress updates and auto-hide so neither moves the thumb nor hides the controls
        // during the drag.
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Maps bar progress to a position, e.g. duration 120000, progress 250 and max 1000 give
        // 30000.
        long newPosition = mControlWrapper.getDuration() * seekBar.getProgress() / this.seekBar.getMax();

        mControlWrapper.seekTo((int) newPosition);

        tracking = false;

        // Restarts what onStartTrackingTouch stopped, after seeking and clearing tracking.
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
    }

    public void setIconView(int resId) {

        sourceIcon.setImageResource(resId);

    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            case VideoView.STATE_ERROR:
                // Hidden on error; only STATE_PLAYING makes it visible again.
                this.setVisibility(INVISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                // The bottom bar shows only while the controls are hidden, so the two progress
                // displays never appear together.
                if (showProgressBar) {

                    if (mControlWrapper.isShowing()) {
                        bottomProgress.setVisibility(View.INVISIBLE);
                    } else {
                        bottomProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomProgress.setVisibility(View.INVISIBLE);
                }
                this.setVisibility(VISIBLE);
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                break;
            case VideoView.STATE_PREPARED:
                break;
            case VideoView.STATE_IDLE:
                break;
            case VideoView.STATE_BUFFERING:
                // Progress updates pause while buffering and resume on STATE_BUFFERED.
                mControlWrapper.stopProgress();
                break;
            case VideoView.STATE_BUFFERED:
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                this.setVisibility(INVISIBLE);
                // Resets both bars so a replay starts from empty.
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        if (tracking) {
            return;
        }
        if (seekBar != null) {
            // A duration of zero or less disables the seek bar and skips the position calculation.
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Computed in floating point, e.g. position 30000 of 120000 with a max of 1000
                // gives 250.
                int pos = (int) (1.0 * position / duration * seekBar.getMax());


                bottomProgress.setProgress(pos);

                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = mControlWrapper.getBufferedPercentage();
            if (percent >= 95) { //缓冲接近完成时按已满显示
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {

                // Below 95 the percent is multiplied by ten, e.g. 40 gives 400.
                bottomProgress.setSecondaryProgress(percent * 10);
                seekBar.setSecondaryProgress(percent * 10);

            }
        }
    }

    /**
     * Seeks only when a wrapper is attached and the time is positive; zero or negative times are
     * ignored.
     */
    public void setSeekTo(long sTime) {

        if (mControlWrapper != null) {

            long timeFrom = sTime;

            if (timeFrom > 0) {

                mControlWrapper.seekTo(timeFrom);

            }

        }

    }
}
