/*
 * Full-view overlay for a video player, made of a thumbnail, a centre play button, a loading
 * spinner and a bottom time row with a seek bar, each shown or hidden by play states from the
 * attached ControlWrapper. The latest play state is kept in playState, and a tap toggles playback
 * only when that state is 3 or 4. Taps reach the click listener through onTouchEvent, which claims
 * the down event and calls performClick when the release lands within the touch slop. Dragging the
 * seek bar shows the time row, pauses progress and fade-out, and reports start and stop to an
 * OnSeekListener, while the tracking flag keeps setProgress off the thumb.
 */
package com.cydarex.mediaplayer.player.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.TimeUtils;
import com.cydarex.mediaplayer.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.drawable.LoadingDrawable2;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class AVideoFullView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    private final ImageView thumbView;
    private final ImageView playButton;
    private final LinearLayout bottomTimeView;
    private final SeekBar seekBar;
    private final TextView startTimeText;
    private final TextView endTimeText;
    private final ProgressBar loadingBar;
    private final View bottomShadowView;

    /**
     * May be null until attach. The tap, drag and release handlers check it, but
     * onPlayStateChanged and setProgress do not.
     */
    private ControlWrapper controlWrapper;
    private OnSeekListener listener;
    /**
     * Set by onStartTrackingTouch and cleared in onStopTrackingTouch; setProgress returns early
     * while it is set.
     */
    private boolean tracking = false;

    public AVideoFullView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playButton = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeText = findViewById(R.id.av_full_start_time);
        endTimeText = findViewById(R.id.av_full_end_time);
        loadingBar = findViewById(R.id.av_full_loading);
        LoadingDrawable2 loadingDrawable = new LoadingDrawable2();
        float density = getContext().getResources().getDisplayMetrics().density;
        // The spinner drawable is 40 dp square, rounded to pixels: density 2.75 gives 110.5,
        // truncated to 110 px.
        int WH = (int) (40 * density + 0.5f);
        loadingDrawable.setBounds(0, 0, WH, WH);
        loadingDrawable.setColor(Color.parseColor("#FF6C24"));
        loadingBar.setIndeterminateDrawable(loadingDrawable);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);

        seekBar.setOnSeekBarChangeListener(this);
        // The system touch slop in pixels for this display, used by onTouchEvent to tell a tap
        // from a move.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The tap handler reads playState at click time and does nothing before attach or in any
        // state other than 3 or 4.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (controlWrapper != null) {
                    Log.e("TAG", "togglePlay" + playState);
                    if (playState == 3 ||
                            playState == 4) {
                        controlWrapper.togglePlay();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML attributes.
     */
    public AVideoFullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playButton = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeText = findViewById(R.id.av_full_start_time);
        endTimeText = findViewById(R.id.av_full_end_time);
        loadingBar = findViewById(R.id.av_full_loading);
        LoadingDrawable2 loadingDrawable = new LoadingDrawable2();
        float density = getContext().getResources().getDisplayMetrics().density;
        int WH = (int) (40 * density + 0.5f);
        loadingDrawable.setBounds(0, 0, WH, WH);
        loadingDrawable.setColor(Color.parseColor("#FF6C24"));
        loadingBar.setIndeterminateDrawable(loadingDrawable);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);

        seekBar.setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (controlWrapper != null) {
                    Log.e("TAG", "togglePlay" + playState);
                    if (playState == 3 ||
                            playState == 4) {
                        controlWrapper.togglePlay();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same setup again, with a default style attribute.
     */
    public AVideoFullView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playButton = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeText = findViewById(R.id.av_full_start_time);
        endTimeText = findViewById(R.id.av_full_end_time);
        loadingBar = findViewById(R.id.av_full_loading);
        LoadingDrawable2 loadingDrawable = new LoadingDrawable2();
        float density = getContext().getResources().getDisplayMetrics().density;
        int WH = (int) (40 * density + 0.5f);
        loadingDrawable.setBounds(0, 0, WH, WH);
        loadingDrawable.setColor(Color.parseColor("#FF6C24"));
        loadingBar.setIndeterminateDrawable(loadingDrawable);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);

        seekBar.setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (controlWrapper != null) {
                    Log.e("TAG", "togglePlay" + playState);
                    if (playState == 3 ||
                            playState == 4) {
                        controlWrapper.togglePlay();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    public AVideoFullView setListener(OnSeekListener listener) {
        this.listener = listener;
        return this;
    }

    public View getBottomShadowView() {
        return bottomShadowView;
    }

    /**
     * Only the time row reacts here; the given animation runs on it in both directions.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            bottomTimeView.setVisibility(View.VISIBLE);
            if (anim != null) {
                bottomTimeView.startAnimation(anim);
            }
        } else {
            bottomTimeView.setVisibility(View.GONE);
            if (anim != null) {
                bottomTimeView.startAnimation(anim);
            }
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the time row and unlocking shows it, without animation.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Stored before the switch so the tap handler sees the newest state.
        this.playState = playState;
        Log.e("TAG", "onPlayStateChanged:" + playState + "time：" + TimeUtils.getNowString());
        switch (playState) {
            // The casts in this switch need the view's context to be an Activity. State 3 keeps
            // the screen on and hides the thumbnail, play button, spinner and time row before
            // starting progress updates.
            case 3:
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                thumbView.setVisibility(GONE);
                playButton.setVisibility(GONE);
                loadingBar.setVisibility(View.GONE);
                bottomTimeView.setVisibility(GONE);
                controlWrapper.startProgress();
                break;
            // States 4, -1, 0 and 5 release the keep-screen-on flag; 4 also shows the play button.
            case 4:
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                thumbView.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                break;
            // State -1 leaves the spinner showing and pops a short toast.
            case -1:
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                loadingBar.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "出了点问题，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            // States 1, 2, 6 and 7 only switch the spinner on or off; 6 also pauses progress and 7
            // resumes it.
            case 1:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                loadingBar.setVisibility(View.GONE);
                break;
            case 6:
                loadingBar.setVisibility(View.VISIBLE);
                controlWrapper.stopProgress();
                break;
            case 7:
                loadingBar.setVisibility(View.GONE);
                controlWrapper.startProgress();
                break;
            // States 0 and 5 reset the seek bar to empty and show the spinner, with the other
            // views hidden.
            case 0:
            case 5:
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                thumbView.setVisibility(View.GONE);
                bottomTimeView.setVisibility(GONE);
                loadingBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(GONE);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
            default:
                break;
        }
    }

    /**
     * Player-state changes are ignored by this view.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        if (tracking) {
            return;
        }
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // The position is scaled to the bar's max: position 45000 of 90000 on a max of
                // 1000 gives 500. A non-positive duration disables the bar instead.
                int pos = (int) (position * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            // Buffering at 95 percent or more fills the secondary track; otherwise it is percent
            // times 10, so 30 becomes 300.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        // Times are written even when duration is 0.
        if (endTimeText != null)
            endTimeText.setText(PlayerUtils.stringForTime(duration));
        if (startTimeText != null)
            startTimeText.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // The time row stays visible for the whole drag, and progress and auto-hide are paused.
        bottomTimeView.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onSeekStart();
        }
        if (controlWrapper != null) {
            controlWrapper.stopProgress();
            controlWrapper.stopFadeOut();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (controlWrapper == null)
            return;

        // Uses the max of the seekBar field, which the parameter of the same name shadows; only
        // the start-time label follows the drag.
        long newPosition = (controlWrapper.getDuration() * progress) / this.seekBar.getMax();
        if (startTimeText != null)
            startTimeText.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without an attached wrapper, nothing in this method runs.
        if (controlWrapper != null) {
            long duration = controlWrapper.getDuration();
            // The position scales back from progress, so progress 250 of 1000 on a 120000 duration
            // seeks to 30000; a result of 0 is sent unchanged.
            long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
            controlWrapper.seekTo((int) newPosition);
            tracking = false;
            // Hides the time row again and reports the stop before progress restarts.
            bottomTimeView.setVisibility(GONE);
            if (listener != null) {
                listener.onSeekStop();
            }
            controlWrapper.startProgress();
            controlWrapper.startFadeOut();
        }
    }

    /**
     * Coordinates of the last down event, compared against the release point.
     */
    private int downX;
    private int downY;
    private boolean longPressed = false;
    private final int touchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on down makes this view the target for the rest of the gesture, so
            // ACTION_UP arrives here.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (event.getDownTime() > 2000) {
                    if (!longPressed) {
                        longPressed = true;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                int mobileX = (int) event.getX();
                int mobileY = (int) event.getY();
                int absX = Math.abs(mobileX - downX);
                int absY = Math.abs(mobileY - downY);
                // a release within the touch slop counts as a click
                if (absX < touchSlop && absY < touchSlop) {
                    performClick();
                }
                // Reset on every release.
                longPressed = false;
                break;
        }
        // Up, move and cancel all return false; on a tap, the click has already been dispatched by
        // this point.
        return false;
    }

    /**
     * Callbacks for the seek bar drag: start fires on first touch, and stop fires after the seek
     * is issued.
     */
    public interface OnSeekListener {
        void onSeekStart();

        void onSeekStop();
    }

    /**
     * Starts at 0, so taps do nothing until a play state of 3 or 4 arrives.
     */
    private int playState;
}
