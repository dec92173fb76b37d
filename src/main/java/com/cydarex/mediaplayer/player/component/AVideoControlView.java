/*
 * Bottom control bar for a video player. It is built hidden, then driven by the ControlWrapper
 * given to attach, which pushes play states, player states, lock and visibility changes and
 * periodic progress. Two seek bars exist, and currentSeekBar points at whichever one the latest
 * player state made visible; progress display, drag callbacks and seek math all use it. The
 * tracking flag, shared by the drag callbacks and setProgress, keeps progress updates from moving
 * the thumb while the user drags. attach must run before any state or progress callback, and
 * setClickListener must run before extra-button clicks or progress updates, since both call the
 * listener without a null check.
 */
package com.cydarex.mediaplayer.player.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.mediaplayer.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.player.control.listener.ControlViewListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 点播底部控制条
 */
@QAPMInstrumented
public class AVideoControlView extends FrameLayout
        implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by attach; the methods below dereference it without checks, so it must be attached
     * before any callback arrives.
     */
    public ControlWrapper controlWrapper;

    private final LinearLayout bottomView, bottomViewFull, bottomViewNormal;
    private final TextView totalTimeText, currTimeText, totalTimeTextFull, currTimeTextFull;
    private final ImageView playButton, nextPlayButton, fullscreenButton;
    private final TextView speedButton, selectHdButton, selectEpisodesButton;
    private final SeekBar seekBar, seekBarLandscape;
    /**
     * The seek bar that receives progress and whose max scales seek positions; it starts as the
     * portrait bar and is swapped in onPlayerStateChanged.
     */
    private SeekBar currentSeekBar;
    private final ProgressBar bottomProgressBar;

    private ControlViewListener clickListener;

    /**
     * When true, a thin bottom progress bar stands in for the control row whenever the row is
     * hidden.
     */
    private boolean showBottomProgress = true;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setProgress returns early while
     * it is set.
     */
    private boolean tracking;
    /**
     * Only stored and read back here; onClick attaches it to the speed button as a tag so the
     * listener can read it.
     */
    private int curSpeed = 3;

    public AVideoControlView(@NonNull Context context) {
        super(context);
        // Stays hidden until a play state makes it visible in onPlayStateChanged.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_bottom_view, this, true);

        bottomView = findViewById(R.id.av_bottom_view);
        bottomViewFull = findViewById(R.id.av_bottom_view_full);
        bottomViewNormal = findViewById(R.id.av_bottom_view_normal);
        totalTimeText = findViewById(R.id.av_total_time_text);
        currTimeText = findViewById(R.id.av_curr_time_text);
        totalTimeTextFull = findViewById(R.id.av_total_time_text_full);
        currTimeTextFull = findViewById(R.id.av_curr_time_text_full);

        playButton = findViewById(R.id.av_btn_play);
        nextPlayButton = findViewById(R.id.av_btn_next_play);
        fullscreenButton = findViewById(R.id.av_btn_fullscreen);
        selectHdButton = findViewById(R.id.av_btn_selectHD);
        speedButton = findViewById(R.id.av_btn_speed);
        selectEpisodesButton = findViewById(R.id.av_btn_select_episodes);
        seekBar = findViewById(R.id.av_seek_bar);
        seekBarLandscape = findViewById(R.id.av_seek_bar_landscape);

        bottomProgressBar = findViewById(R.id.av_bottom_progress);

        playButton.setOnClickListener(this);
        nextPlayButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        selectHdButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        selectEpisodesButton.setOnClickListener(this);

        // The portrait bar starts out active and listening; the landscape bar gets its listener
        // only in the matching player state.
        currentSeekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void toggleFullScreenMode() {
        // Finds the Activity behind the context, which the controller needs in order to toggle
        // full screen.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        controlWrapper.toggleFullScreen(activity);
    }

    public AVideoControlView setClickListener(ControlViewListener clickListener) {
        this.clickListener = clickListener;
        return this;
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

    /**
     * Falls back to "1.0X" only when the speed view was not found in the layout.
     */
    public String getBtnSpeedText() {
        if (speedButton != null) {
            return speedButton.getText().toString();
        }
        return "1.0X";
    }

    public int getCurSpeed() {
        return curSpeed;
    }

    public void setCurSpeed(int curSpeed) {
        this.curSpeed = curSpeed;
    }

    /**
     * Notified after onStopTrackingTouch has already called seekTo, with the same position.
     */
    public interface OnControlChangeListener {
        void onSeek(int time);
    }

    private OnControlChangeListener controlChangeListener;

    public OnControlChangeListener getOnControlChangeListener() {
        return controlChangeListener;
    }

    public void setOnControlChangeListener(OnControlChangeListener controlChangeListener) {
        this.controlChangeListener = controlChangeListener;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole dispatch.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.av_btn_fullscreen) {
            toggleFullScreenMode();
        } else if (id == R.id.av_btn_play) {
            // Only the play and full-screen buttons are handled here; the other buttons are
            // forwarded to clickListener.
            controlWrapper.togglePlay();
        } else if (id == R.id.av_btn_next_play) {
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_selectHD) {
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_speed) {
            // The speed value rides on the view tag, so the listener reads it from v.getTag().
            v.setTag(curSpeed);
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_select_episodes) {
            clickListener.onClick(v);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the control row (and, if enabled, shows the thin progress bar); unlocking
        // shows the row again; neither case animates.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // These states hide the whole bar without touching progress.
        switch (playState) {
            case -1:
            case 1:
            case 2:
            case 8:
                setVisibility(GONE);
                break;
            case 0:
            case 5:
                setVisibility(GONE);
                // States 0 and 5 also zero the primary and secondary progress of both seek bars
                // and the thin bar, so the next playback starts from empty.
                bottomProgressBar.setProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBarLandscape.setProgress(0);
                seekBarLandscape.setSecondaryProgress(0);
                break;
            case 3:
                playButton.setSelected(true);
                // In state 3, whether the controller is showing decides between the full row and
                // the thin bar; with the thin bar disabled, row visibility is left as it is.
                if (showBottomProgress) {
                    if (controlWrapper.isShowing()) {
                        bottomProgressBar.setVisibility(View.GONE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else {
                        bottomView.setVisibility(View.GONE);
                        bottomProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                setVisibility(View.VISIBLE);
                // Starting progress is what makes the controller begin calling setProgress.
                controlWrapper.startProgress();
                break;
            case 4:
                playButton.setSelected(false);
                break;
            case 6:
                // States 6 and 7 set the play button from the wrapper's actual playing flag rather
                // than a fixed value; 6 pauses progress updates and 7 resumes them.
                playButton.setSelected(controlWrapper.isPlaying());
                controlWrapper.stopProgress();
                break;
            case 7:
                playButton.setSelected(controlWrapper.isPlaying());
                controlWrapper.startProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case 10:
                // State 10 shows the portrait seek bar and time labels, and hides the speed, HD,
                // episode and next buttons, the wide row and the landscape bar.
                fullscreenButton.setSelected(false);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setOnSeekBarChangeListener(this);
                currTimeText.setVisibility(View.VISIBLE);
                totalTimeText.setVisibility(View.VISIBLE);

                speedButton.setVisibility(View.GONE);
                selectHdButton.setVisibility(View.GONE);
                selectEpisodesButton.setVisibility(View.GONE);
                nextPlayButton.setVisibility(View.GONE);
                bottomViewFull.setVisibility(View.GONE);
                seekBarLandscape.setVisibility(GONE);
                // Only the visible bar keeps a listener, so the hidden one cannot trigger seeks,
                // and currentSeekBar follows it.
                seekBarLandscape.setOnSeekBarChangeListener(null);
                currentSeekBar = seekBar;
                break;
            case 11:
                // State 11 is the mirror case: the portrait bar and labels become INVISIBLE,
                // keeping their space, and the extra buttons, wide row and landscape bar appear.
                fullscreenButton.setSelected(true);
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setOnSeekBarChangeListener(null);
                currTimeText.setVisibility(View.INVISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);

                selectHdButton.setVisibility(View.VISIBLE);
                speedButton.setVisibility(View.VISIBLE);
                selectEpisodesButton.setVisibility(View.VISIBLE);
                nextPlayButton.setVisibility(View.VISIBLE);
                bottomViewFull.setVisibility(View.VISIBLE);
                seekBarLandscape.setVisibility(VISIBLE);
                seekBarLandscape.setOnSeekBarChangeListener(this);
                currentSeekBar = seekBarLandscape;
                break;
            default:
                break;
        }

        // Cutout padding is recomputed after every player-state change, including unknown states,
        // but only when an Activity is found and the controller reports a cutout.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && controlWrapper.hasCutout()) {
            int requestedOrientation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();
            int dpLarge = ConvertUtils.dp2px(16);
            int dpSmall = ConvertUtils.dp2px(10);
            switch (requestedOrientation) {
                // Portrait pads only the bottom, by 10 dp. All three landscape orientations pad
                // each side by the cutout height and the bottom by 16 dp, so a 90 px cutout gives
                // 90 px left and right. Other orientations keep their previous padding.
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    bottomView.setPadding(0, 0, 0, dpSmall);
                    bottomProgressBar.setPadding(0, 0, 0, dpSmall);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    bottomView.setPadding(cutoutHeight, 0, cutoutHeight, dpLarge);
                    bottomProgressBar.setPadding(cutoutHeight, 0, cutoutHeight, dpLarge);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    bottomView.setPadding(cutoutHeight, 0, cutoutHeight, dpLarge);
                    bottomProgressBar.setPadding(cutoutHeight, 0, cutoutHeight, dpLarge);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped during a drag so the thumb stays where the finger put it.
        if (tracking) {
            return;
        }
        if (currentSeekBar != null) {
            if (duration > 0) {
                currentSeekBar.setEnabled(true);
                // The position is scaled to the bar's max: position 30000 of duration 120000 on a
                // max of 1000 gives 250, and the thin bar gets the same value. A duration of 0 or
                // less disables the bar and skips the division.
                int pos = (int) (position * 1.0 / duration * currentSeekBar.getMax());
                currentSeekBar.setProgress(pos);
                bottomProgressBar.setProgress(pos);
            } else {
                currentSeekBar.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            // Buffering at 95 percent or more fills the secondary track to max; below that it is
            // percent times 10, so 40 becomes 400.
            if (percent >= 95) {
                currentSeekBar.setSecondaryProgress(currentSeekBar.getMax());
                bottomProgressBar.setSecondaryProgress(bottomProgressBar.getMax());
            } else {
                currentSeekBar.setSecondaryProgress(percent * 10);
                bottomProgressBar.setSecondaryProgress(percent * 10);
            }
            // Reached even when duration is 0, so the listener sees every update.
            clickListener.onProgressUpdate(duration, position, percent);
        }
        // Time labels for both layouts are updated, whichever one is visible.
        if (totalTimeText != null) {
            totalTimeText.setText(PlayerUtils.stringForTime(duration));
        }
        if (totalTimeTextFull != null) {
            totalTimeTextFull.setText(PlayerUtils.stringForTime(duration));
        }

        if (currTimeText != null) {
            currTimeText.setText(PlayerUtils.stringForTime(position));
        }
        if (currTimeTextFull != null) {
            currTimeTextFull.setText(PlayerUtils.stringForTime(position));
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Showing the row hides the thin bar; hiding the row brings the thin bar back with a 300
        // ms fade-in. The given animation runs on the row in both cases.
        if (isVisible) {
            bottomView.setVisibility(View.VISIBLE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgressBar.setVisibility(GONE);
            }
        } else {
            bottomView.setVisibility(View.GONE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgressBar.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                bottomProgressBar.startAnimation(animation);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress updates and the auto-hide timer stop for the length of the drag.
        tracking = true;
        controlWrapper.stopProgress();
        controlWrapper.stopFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        // Only the time labels follow the drag; the seek itself happens on release. The code
        // divides by currentSeekBar's max, so progress 500 of 1000 on a 120000 duration shows
        // 60000.
        long newPosition = (controlWrapper.getDuration() * progress) / currentSeekBar.getMax();
        if (currTimeText != null)
            currTimeText.setText(PlayerUtils.stringForTime((int) newPosition));
        if (currTimeTextFull != null)
            currTimeTextFull.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = controlWrapper.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / currentSeekBar.getMax();
        // A computed position of 0 is sent as 1.
        if (newPosition == 0) {
            newPosition = 1;
        }
        controlWrapper.seekTo((int) newPosition);
        if (controlChangeListener != null) {
            controlChangeListener.onSeek((int) newPosition);
        }
        // Cleared only after the seek is issued; progress and auto-hide then restart.
        tracking = false;
        controlWrapper.startProgress();
        controlWrapper.startFadeOut();
    }

    /**
     * Read on later state and visibility changes; the current visibility is not updated.
     */
    public void setShowBottomProgressBar(boolean showBottomProgress) {
        this.showBottomProgress = showBottomProgress;
    }

    public void setBtnSelectText(String btnSelectText) {
        if (selectHdButton != null) {
            selectHdButton.setText(btnSelectText);
        }
    }

    public void setBtnSpeedText(CharSequence btnSpeedText) {
        if (speedButton != null) {
            speedButton.setText(btnSpeedText);
        }
    }
}
