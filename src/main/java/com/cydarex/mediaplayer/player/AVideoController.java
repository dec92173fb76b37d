/*
 * Drives the player's on-screen controls: it inflates a layout of top and bottom bars, wires
 * buttons and seek bars to itself, and forwards the actions it does not handle to a
 * ControllerListener. The library calls setPlayState, setPlayerState and setProgress, which toggle
 * views, swap the active seek bar between the normal and full-screen layouts, and report progress
 * to the listener. Visibility follows the inherited mShowing flag, with show() scheduling mFadeOut
 * after 4000 ms. While locked, gestures are off and the bars stay hidden; back only calls show()
 * and toasts, and double tap does nothing.
 */
package com.cydarex.mediaplayer.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.mediaplayer.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.xiaweizi.marquee.MarqueeTextView;

import app.media.player.engine.ControllerListener;


import java.lang.ref.WeakReference;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Inherits mControlWrapper, mShowing, mFadeOut and mShowProgress, used below, and listens to its
 * own buttons and seek bars.
 */
@QAPMInstrumented
public class AVideoController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "AudioVideoController";
    /**
     * Set only by the two-argument constructor; setSpeedSelect calls it to change playback speed.
     */
    private AVideoView player;

    public static final String SPEED_INDEX_KEY = "KEY_SPEED_INDEX";

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

    private ImageView bgView;
    private ViewGroup topView;
    private ViewGroup backButton;
    private ViewGroup contentView;
    private MarqueeTextView titleTextView;
    private ImageView sourceIconView;

    private ImageView lockButton;
    private ProgressBar loadingBar;

    private ViewGroup bottomView;
    private ViewGroup bottomNormalView;
    private ViewGroup bottomFullView;

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView fullscreenButton;

    private TextView currTimeView;
    private TextView totalTimeView;
    private TextView currTimeFullView;
    private TextView totalTimeFullView;

    private TextView hdButton;
    private TextView speedButton;
    private TextView episodesButton;

    private SeekBar currentSeekBar;
    private SeekBar seekBar;
    private SeekBar seekBarLandscape;

    //上一次的滑动进度
    private long currentPosition = 0;
    //是否正在拖动进度条
    private boolean tracking;

    private WeakReference<AppCompatActivity> activityRef;

    /**
     * Loaded in field initializers, after the superclass constructor has set the context;
     * animateView reuses these two for every fade in and out.
     */
    private final Animation alphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_av_alpha_in);
    private final Animation alphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_av_alpha_out);

    private ControllerListener listener;

    /**
     * When run, it forces the controls hidden through hideControls(true), even if mShowing was
     * already false.
     */
    private final Runnable hideRunnable = this::hideDelayed;

    /**
     * Index of the selected speed, counted from the fastest: setSpeedSelect maps 2.0X to 0 and
     * 0.5X to 5, and initView starts it at 3, the index of 1.0X. The speed button passes it to the
     * listener as the view tag.
     */
    private int speedIndex;

    /**
     * Runs the one-argument constructor first, then keeps the activity weakly and the player view
     * for speed changes; the cast requires an AppCompatActivity context.
     */
    public AVideoController(AVideoView videoPlayer, @NonNull Context context) {
        this(context);
        activityRef = new WeakReference<>((AppCompatActivity) context);
        player = videoPlayer;
    }

    public AVideoController(@NonNull Context context) {
        super(context);
    }

    public AVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_av_controller;
    }

    @Override
    public void initView() {
        super.initView();
        setEnableInNormal(true);

        bgView = findViewById(R.id.av_bg_view);

        topView = findViewById(R.id.av_top_view);
        backButton = findViewById(R.id.av_btn_back);
        titleTextView = findViewById(R.id.av_text_title);
        sourceIconView = findViewById(R.id.av_source_icon);

        contentView = findViewById(R.id.av_content_view);
        lockButton = findViewById(R.id.av_btn_lock);
        loadingBar = findViewById(R.id.av_process_loading);

        bottomView = findViewById(R.id.av_bottom_view);
        bottomNormalView = findViewById(R.id.av_bottom_view_normal);
        bottomFullView = findViewById(R.id.av_bottom_view_full);

        playButton = findViewById(R.id.av_btn_play);
        nextButton = findViewById(R.id.av_btn_next_play);
        seekBar = findViewById(R.id.av_seek_bar);
        seekBarLandscape = findViewById(R.id.av_seek_bar_landscape);
        currTimeView = findViewById(R.id.av_curr_time_text);
        totalTimeView = findViewById(R.id.av_total_time_text);
        fullscreenButton = findViewById(R.id.av_btn_fullscreen);
        currTimeFullView = findViewById(R.id.av_curr_time_text_full);
        totalTimeFullView = findViewById(R.id.av_total_time_text_full);
        hdButton = findViewById(R.id.av_btn_selectHD);
        speedButton = findViewById(R.id.av_btn_speed);
        episodesButton = findViewById(R.id.av_btn_select_episodes);

        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Both seek bars start without a listener; only currentSeekBar gets one below, and
        // setPlayerState later moves it to whichever bar is visible, so a hidden bar never reports
        // drags.
        seekBar.setOnSeekBarChangeListener(null);
        seekBarLandscape.setOnSeekBarChangeListener(null);
        fullscreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        hdButton.setOnClickListener(this);
        episodesButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);

        currentSeekBar = seekBar;
        currentSeekBar.setOnSeekBarChangeListener(this);
        speedIndex = 3;
        addControlComponent(new AVideoCompleteView(getContext()));
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the bars keep their layout space while the
     * fade-out animation plays.
     */
    private void animateView(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(alphaInAnimation);
        } else {
            view.setVisibility(View.INVISIBLE);
            view.startAnimation(alphaOutAnimation);
        }
    }

    private void hideDelayed() {
        hideControls(true);
    }

    /**
     * Unlocking forces the controls visible through showControls(true). Locking hides them first,
     * while still unlocked, because hide() skips the bars once isLocked() is true. Gestures stay
     * disabled for as long as the screen is locked.
     */
    private void toggleLock() {
        if (isLocked()) {
            setLocked(false);
            setGestureEnabled(true);
            showControls(true);
            ToastUtils.showShort("\u5df2\u89e3\u9501");
        } else {
            hideControls(true);
            setLocked(true);
            setGestureEnabled(false);

            ToastUtils.showShort("\u5df2\u9501\u5b9a");
        }
        // The lock icon's selected state mirrors the new lock state.
        lockButton.setSelected(isLocked());
    }


    /**
     * While locked, back is consumed: show() reveals at most the lock button, in full screen, and
     * a toast is shown. In full screen, back leaves it; otherwise the superclass decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            ToastUtils.showShort("\u8bf7\u5148\u89e3\u9501\u5c4f\u5e55");
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    @SuppressLint({"NonConstantResourceId", "InvalidR2Usage"})
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Every click first calls show(), which restarts the 4000 ms fade-out so the controls stay
        // up after an action.
        show();
        if (v.getId() == R.id.av_btn_play) {
            togglePlay();
        } else if (v.getId() == R.id.av_btn_fullscreen) {
            toggleFullScreen();
        } else if (v.getId() == R.id.av_btn_back) {
            // Back exits full screen when in it; only in normal mode is it handed to the listener.
            if (mControlWrapper.isFullScreen()) {
                toggleFullScreen();
            } else {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        } else if (v.getId() == R.id.av_btn_select_episodes) {
            // Episodes and speed hide the controls before notifying the listener; with no listener
            // set, the click does nothing beyond the show() above.
            if (listener != null) {
                hide();
                listener.onClick(v);
            }
        } else if (v.getId() == R.id.av_btn_speed) {
            if (listener != null) {
                hide();
                // The current speedIndex travels as the view's tag, so the listener can read which
                // speed is selected.
                v.setTag(speedIndex);
                listener.onClick(v);
            }
        } else if (v.getId() == R.id.av_btn_selectHD) {
            if (listener != null) {
                listener.onClick(v);
            }
        } else if (v.getId() == R.id.av_btn_next_play) {
            if (listener != null) {
                listener.onClick(v);
            }
        } else if (v.getId() == R.id.av_btn_lock) {
            toggleLock();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Double tap toggles play only when unlocked, and it returns false in both cases.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!isLocked()) {
            togglePlay();
        }
        return false;
    }

    /**
     * Handles only user drags: it computes the target time and updates the time labels and
     * listener without seeking; the seek waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        long duration = mControlWrapper.getDuration();
        // For example, duration 120000 ms, progress 250 and max 1000 give 120000 * 250 / 1000 =
        // 30000 ms; the product is taken as long before dividing, so large durations do not
        // overflow int.
        long newPosition = (duration * progress) / currentSeekBar.getMax();
        if (currTimeView != null) {
            currTimeView.setText(PlayerUtils.stringForTime((int) newPosition));
        }
        if (currTimeFullView != null) {
            currTimeFullView.setText(PlayerUtils.stringForTime((int) newPosition));
        }
        if (listener != null) {
            // Passes the playback position, as setProgress does in the same argument.
            listener.onProgress((int) duration, (int) newPosition, mControlWrapper.getBufferedPercentage());
        }
        currentPosition = newPosition;
    }

    /**
     * Setting tracking makes setProgress ignore playback updates, so they do not move the thumb
     * being dragged; progress polling and auto-hide stop until the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // Uses the same duration * progress / max rule as onProgressChanged on the bar that fired
        // the event, and seeks once, on release.
        long newPosition = (duration * seekBar.getProgress()) / seekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        tracking = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    public void setBtnSelectHDText(String text) {
        hdButton.setText(text);
    }

    /**
     * Does nothing before the control wrapper exists.
     */
    public void setSeekTo(long position) {
        if (mControlWrapper != null) {
            mControlWrapper.seekTo(position);
        }
    }

    /**
     * Sets speed, button text and speedIndex together from a label; an unmatched label changes
     * nothing, and speed must not be null because a switch on a null String throws
     * NullPointerException.
     */
    public void setSpeedSelect(String speed) {
        switch (speed) {
            case "0.5X":
                player.setVideoSpeed(0.5f);
                speedButton.setText(getResources().getText(R.string.av_speed_1));
                speedIndex = 5;
                break;
            case "0.75X":
                player.setVideoSpeed(0.75f);
                speedButton.setText(getResources().getText(R.string.av_speed_2));
                speedIndex = 4;
                break;
            case "1.0X":
                player.setVideoSpeed(1.0f);
                speedButton.setText(getResources().getText(R.string.av_speed_3));
                speedIndex = 3;
                break;
            case "1.25X":
                player.setVideoSpeed(1.25f);
                speedButton.setText(getResources().getText(R.string.av_speed_4));
                speedIndex = 2;
                break;
            case "1.5X":
                player.setVideoSpeed(1.5f);
                speedButton.setText(getResources().getText(R.string.av_speed_5));
                speedIndex = 1;
                break;
            case "2.0X":
                player.setVideoSpeed(2f);
                speedButton.setText(getResources().getText(R.string.av_speed_6));
                speedIndex = 0;
                break;
        }
    }

    /**
     * Also cancels hideRunnable, so stopping the fade-out during a drag stops both hide paths.
     */
    @Override
    public void stopFadeOut() {
        super.stopFadeOut();
        removeCallbacks(hideRunnable);
    }

    /**
     * The body runs only when hidden: the lock button appears in full screen, and the bars fade in
     * only if unlocked. The timers are reset on every call, so repeated calls keep the controls up
     * for 4000 ms after the latest one.
     */
    @Override
    public void show() {
        if (!mShowing) {
            if (mControlWrapper.isFullScreen()) {
                lockButton.setVisibility(VISIBLE);
            }
            if (!isLocked()) {
                setAllView(true);
            }
            mShowing = true;
        }
        removeCallbacks(hideRunnable);
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, 4000);
    }

    /**
     * Runs only when showing; the lock button is removed even when locked, and the bars, already
     * hidden by toggleLock, stay hidden.
     */
    @Override
    public void hide() {
        if (mShowing) {
            lockButton.setVisibility(GONE);
            if (!isLocked()) {
                //如果是锁定状态，则不隐藏bar
                setAllView(false);
            }
            mShowing = false;
        }
    }

    /**
     * Fades only the top and bottom bars; the lock button is handled separately by show() and
     * hide().
     */
    private void setAllView(boolean visible) {
        animateView(topView, visible);
        animateView(bottomView, visible);
    }

    /**
     * Ignored while the user drags. Otherwise it maps the position onto the active seek bar, draws
     * buffering as secondary progress, forwards the raw values to the listener and writes both
     * pairs of time labels.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (tracking) {
            return;
        }
        if (currentSeekBar != null) {
            // For example, position 30000, duration 120000 and max 1000 give 0.25 * 1000 = 250.
            // With duration 0 the double division raises no error, and its result goes unused
            // because the bar is disabled instead.
            int pos = (int) (1.0 * position / duration * currentSeekBar.getMax());
            if (duration > 0) {
                currentSeekBar.setEnabled(true);
                currentSeekBar.setProgress(pos);
            } else {
                currentSeekBar.setEnabled(false);
            }

            int percent = mControlWrapper.getBufferedPercentage();
            // The buffered percentage is scaled by 10, so 40% becomes 400; at 95% or more the bar
            // is filled to its max.
            if (percent >= 95) {//解决缓冲95%问题
                currentSeekBar.setSecondaryProgress(currentSeekBar.getMax());
            } else {
                currentSeekBar.setSecondaryProgress(percent * 10);
            }

            if (listener != null) {
                listener.onProgress(duration, position, percent);
            }
        }
        currentPosition = position;
        if (totalTimeView != null) {
            totalTimeView.setText(PlayerUtils.stringForTime(duration));
        }
        if (currTimeView != null) {
            currTimeView.setText(PlayerUtils.stringForTime(position));
        }
        if (totalTimeFullView != null) {
            totalTimeFullView.setText(PlayerUtils.stringForTime(duration));
        }
        if (currTimeFullView != null) {
            currTimeFullView.setText(PlayerUtils.stringForTime(position));
        }
    }

    /**
     * The superclass runs first; each case then adjusts views for that state, and unlisted states
     * change nothing here.
     */
    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            case -1:
                show();
                break;
            case 0:
                // Resets both seek bars, not only the active one, and clears any lock so a new
                // source starts unlocked.
                bgView.setVisibility(View.VISIBLE);
                sourceIconView.setVisibility(GONE);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBarLandscape.setProgress(0);
                seekBarLandscape.setSecondaryProgress(0);
                //重置控制器
                setLocked(false);
                lockButton.setSelected(false);
                loadingBar.setVisibility(View.GONE);
                playButton.setSelected(false);
                break;
            case 1:
                bgView.setVisibility(GONE);
                break;
            case 2:
                // This runnable is separate from mFadeOut; show() and stopFadeOut() cancel it.
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 4000L);
                break;
            // State 3 shows the source icon and syncs the play button with isPlaying().
            case 3:
                playButton.setSelected(mControlWrapper.isPlaying());
                sourceIconView.setVisibility(VISIBLE);
                //开始刷新进度
                post(mShowProgress);
                break;
            case 4:
                playButton.setSelected(mControlWrapper.isPlaying());
                break;
            case 5:
                // State 5 clears any lock and hides the controls, leaving the screen to the
                // completion overlay, which shows on the same state.
                bgView.setVisibility(VISIBLE);
                setLocked(false);
                lockButton.setSelected(false);
                playButton.setSelected(false);
                loadingBar.setVisibility(View.GONE);
                hide();
                break;
            case 6:
                playButton.setSelected(false);
                break;
            case 7:
                playButton.setSelected(true);
                loadingBar.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns right after the superclass call while locked, so the layout keeps its current mode
     * until unlocked; otherwise it swaps the bottom bar between its normal and full-screen forms.
     */
    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        if (isLocked()) {
            return;
        }
        switch (playerState) {
            // normal
            case 10:
                // In normal mode the portrait seek bar becomes currentSeekBar and gets the
                // listener, while the landscape bar loses it.
                setGestureEnabled(true);
                lockButton.setVisibility(GONE);
                nextButton.setVisibility(GONE);
                fullscreenButton.setSelected(false);
                seekBar.setVisibility(VISIBLE);
                seekBar.setOnSeekBarChangeListener(this);
                currTimeView.setVisibility(VISIBLE);
                totalTimeView.setVisibility(VISIBLE);
                speedButton.setVisibility(GONE); //只有全屏模式才显示的速度、选集等控件
                episodesButton.setVisibility(GONE);
                hdButton.setVisibility(GONE);
                bottomFullView.setVisibility(GONE);
                seekBarLandscape.setVisibility(GONE);
                seekBarLandscape.setOnSeekBarChangeListener(null);
                currentSeekBar = seekBar;
                break;
            // full screen
            case 11:
                // In full screen the swap is reversed, and the lock, speed, next, episodes and HD
                // buttons appear.
                setGestureEnabled(true);
                seekBar.setVisibility(INVISIBLE);
                seekBar.setOnSeekBarChangeListener(null);
                currTimeView.setVisibility(INVISIBLE);
                totalTimeView.setVisibility(INVISIBLE);
                fullscreenButton.setSelected(true);
                lockButton.setVisibility(VISIBLE);
                speedButton.setVisibility(VISIBLE);
                nextButton.setVisibility(VISIBLE);
                episodesButton.setVisibility(VISIBLE);
                hdButton.setVisibility(VISIBLE);
                bottomFullView.setVisibility(VISIBLE);
                seekBarLandscape.setVisibility(VISIBLE);
                seekBarLandscape.setOnSeekBarChangeListener(this);
                currentSeekBar = seekBarLandscape;
                break;
            default:
                break;
        }

        //刘海高度适配
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Pads the bars and content area on both sides by the cutout height in landscape and
        // reverse landscape, so an 80 px cutout gives 80 px left and right; portrait clears the
        // padding, and other requested orientations leave it unchanged.
        if (activity != null && mControlWrapper.hasCutout()) {
            int rotation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bottomView.setPadding(0, 0, 0, 0);
                contentView.setPadding(0, 0, 0, 0);
                topView.setPadding(0, 0, 0, 0);
            } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                bottomView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                contentView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                topView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                bottomView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                contentView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                topView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            }
        }
    }

    /**
     * Does nothing before the control wrapper exists.
     */
    public void startPlayback() {
        if (mControlWrapper != null) {
            mControlWrapper.start();
        }
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    public void setIconSourceView(int resId) {
        sourceIconView.setImageResource(resId);
    }

    public ControlWrapper getControlWrapper() {
        return mControlWrapper;
    }

    /**
     * Passing true sets mShowing, so hide() runs its body even if the controller thought it was
     * already hidden; false keeps the normal check.
     */
    public void hideControls(boolean val) {
        if (val) {
            mShowing = true;
        }
        hide();
    }

    /**
     * Passing true clears mShowing, so show() always runs its body; show() resets the fade-out
     * timer either way.
     */
    public void showControls(boolean val) {
        if (val) {
            mShowing = false;
        }
        show();
    }

    public void switchFullScreen() {
        toggleFullScreen();
    }

    /**
     * Returns this for chaining; with a null listener the forwarded buttons do nothing.
     */
    public AVideoController setOnActionListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }
}
