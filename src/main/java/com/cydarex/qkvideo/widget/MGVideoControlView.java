/*
 * Drives a video player's bottom control bar and a full-surface touch layer from callbacks on the
 * interface it implements. Playback, seek, fullscreen and progress calls go to playerControl,
 * which attach supplies. Menu-style buttons and progress ticks go to clickCallback. Touches on the
 * root view become single taps (toggle controller visibility), double taps (toggle play),
 * horizontal drags (seek on release), and vertical drags (volume on the right half, brightness on
 * the left). Player state 10 shows the portrait seek bar and state 11 shows the landscape one, and
 * currentSeekBar follows that switch. Several callbacks dereference their listeners unguarded, so
 * each setter must run before its events arrive.
 */
package com.cydarex.qkvideo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.BrightnessUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.VolumeUtils;
import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.control.b;
import com.cyvenor.ssp.feed.control.StandardVideoController;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import lib.video.widget.listener.ControlClickListener;
import app.util.LogUtil;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 底部控制栏及滑动手势（进度、音量、亮度）控制视图
 */
@QAPMInstrumented
@SuppressLint("NonConstantResourceId")
public class MGVideoControlView extends FrameLayout implements b, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned only through attach; gestures, clicks, seek callbacks and setProgress all call into
     * it, so attach must run first.
     */
    public a playerControl;
    /**
     * When true, the thin bottom progress bar is shown while the control bar is hidden and hidden
     * while it is shown.
     */
    private boolean showBottomProgress = true;
    /**
     * The seek bar that receives progress updates and supplies the max for position math: the
     * portrait bar after state 10, the landscape bar after state 11.
     */
    private SeekBar currentSeekBar;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so setProgress does not move the
     * thumb under the user's finger.
     */
    private boolean seeking;
    private final LinearLayout volumeLayout;
    private final LinearLayout speedLayout;

    private final ProgressBar volumeProgress;
    private final ImageView volumeIcon;
    private final TextView volumeText;
    private final LinearLayout bottomView;
    // 全屏底部控制栏
    private final LinearLayout fullBottomView;
    //  非全屏底部控制栏
    private final LinearLayout normalBottomView;
    // 底部控制栏->总时长
    private final TextView totalTimeText;
    // 底部控制栏->当前时间
    private final TextView currTimeText;
    // 底部控制栏->总时长 全屏
    private final TextView totalTimeTextFull;
    // 底部控制栏->当前时间 全屏
    private final TextView currTimeTextFull;
    // 底部控制栏->开始/暂停
    private final ImageView playButton;
    // 底部控制栏->下一个视频
    private final ImageView nextButton;
    // 底部控制栏->全屏 or 恢复
    private final ImageView fullscreenButton;
    // 底部控制栏->高清
    private final TextView definitionButton;
    // 底部控制栏->倍速
    private final TextView speedButton;
    // 底部控制栏->剧集
    private final TextView episodesButton;
    // 底部控制栏->进度
    private final SeekBar seekBar;
    // 底部控制栏->横屏时候进度
    private final SeekBar landscapeSeekBar;
    // 播放进度
    private final ProgressBar bottomProgressBar;

    private MGStandardVideoController.OnTouchUpListener touchUpListener;

    private StandardVideoController controller;

    private ControlClickListener clickCallback;

    /**
     * Handed to clickCallback as the speed button's tag; it only changes through setCurSpeed.
     */
    private int speed = 3; //当前倍速

    /**
     * The view starts GONE and becomes visible through onVisibilityChanged.
     */
    public MGVideoControlView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_bottom_view, this, true);
        View root = findViewById(R.id.root);
        volumeLayout = findViewById(R.id.ll_volume);
        speedLayout = findViewById(R.id.ll_long_speed);
        volumeProgress = findViewById(R.id.volume_progress);
        volumeIcon = findViewById(R.id.image_volume);
        volumeText = findViewById(R.id.tv_volume);
        bottomView = findViewById(R.id.av_bottom_view);
        fullBottomView = findViewById(R.id.av_bottom_view_full);
        normalBottomView = findViewById(R.id.av_bottom_view_normal);
        totalTimeText = findViewById(R.id.av_total_time_text);
        currTimeText = findViewById(R.id.av_curr_time_text);
        totalTimeTextFull = findViewById(R.id.av_total_time_text_full);
        currTimeTextFull = findViewById(R.id.av_curr_time_text_full);
        playButton = findViewById(R.id.av_btn_play);
        nextButton = findViewById(R.id.av_btn_next_play);
        fullscreenButton = findViewById(R.id.av_btn_fullscreen);
        definitionButton = findViewById(R.id.av_btn_selectHD);
        speedButton = findViewById(R.id.av_btn_speed);
        episodesButton = findViewById(R.id.av_btn_select_episodes);
        seekBar = findViewById(R.id.av_seek_bar);
        landscapeSeekBar = findViewById(R.id.av_seek_bar_landscape);
        bottomProgressBar = findViewById(R.id.av_bottom_progress);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        episodesButton.setOnClickListener(this);
        // Only the portrait bar listens at first; the landscape bar gets this listener when player
        // state 11 arrives.
        currentSeekBar = this.seekBar;
        currentSeekBar.setOnSeekBarChangeListener(this);
        setupTouchListener(root);
        // The 10dp bottom padding matches what the portrait case applies later in
        // onPlayerStateChanged.
        int padding10 = ConvertUtils.dp2px(10);
        bottomView.setPadding(0, 0, 0, padding10);
        bottomProgressBar.setPadding(0, 0, 0, padding10);
    }

    /**
     * Gesture state is kept per touch sequence: ACTION_DOWN resets controlsHidden, and ACTION_UP
     * or ACTION_CANCEL clears gestureActive and seekingByGesture.
     */
    private boolean gestureActive = false;
    private boolean seekingByGesture = false;
    /**
     * -1 means no pending first tap, so the next ACTION_DOWN counts as a single tap.
     */
    private long lastTapTime = -1;
    /**
     * The drag's target seek position, kept clamped to [0, duration - 1] and applied only on
     * release.
     */
    private float seekPosition;
    private boolean controlsHidden = false;
    /**
     * Position, volume and brightness captured at ACTION_DOWN, so each move computes from the
     * start of the drag and not cumulatively.
     */
    private int startPosition;
    private int startVolume;
    private int startBrightness;
    private float touchStartX;
    private float touchStartY;
    private Handler handler = new Handler();
    /**
     * Fires 600 ms after ACTION_DOWN unless removed. It sets controlsHidden so later moves are
     * ignored, which means a press held without reaching a gesture threshold by then will not
     * start a drag.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // 手势使用的区域触发消失
            controlsHidden = true;
            touchUpListener.onTouchReset();
        }
    };
    /**
     * Records only states 10 and 11; other player states leave it unchanged.
     */
    private int playerState;

    /**
     * Every event is consumed; see the return at the end of onTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        controlsHidden = false;
                        // 600毫秒后关闭操作区域
                        handler.postDelayed(hideRunnable, 600L);
                        // Snapshots taken at touch-down; every move adds its delta to these base
                        // values.
                        startBrightness = BrightnessUtils.getWindowBrightness(((Activity) getContext()).getWindow());
                        startVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
                        startPosition = (int) playerControl.getCurrentPosition();
                        // 记录起始位置
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        // 检查当前时间与上一次点击的时间差，切换播放状态
                        long currentTime = System.currentTimeMillis();
                        LogUtil.logError("TAG", "currentTimeMillis" + currentTime);

                        // A second ACTION_DOWN within 500 ms of a recorded tap toggles play and
                        // clears the record, so a third quick tap starts a new pair. Otherwise the
                        // tap toggles the controller's show state and is recorded.
                        if (currentTime - lastTapTime < 500 && lastTapTime != -1) {
                            LogUtil.logError("TAG", "togglePlay");
                            // 双击切换播放状态
                            playerControl.togglePlay();
                            lastTapTime = -1; // 重置上一次点击时间
                        } else {
                            controller.toggleShowState();
                            lastTapTime = currentTime; // 更新上一次点击时间
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // After hideRunnable has fired, move events do nothing until the next
                        // ACTION_DOWN.
                        if (controlsHidden) {
                            return true;
                        }
                        // 当前位置
                        float touchX = event.getRawX();
                        float touchY = event.getRawY();
                        float deltaX = touchX - touchStartX;
                        float deltaY = touchY - touchStartY;
                        // 移动超过阈值，激活手势控制
                        // 激活后一直停留
                        if(gestureActive){
                            // Runs from the first move after activation onward, so the 600 ms
                            // timer cannot cut off a gesture already in progress.
                            handler.removeCallbacks(hideRunnable);
                            volumeProgress.setVisibility(GONE);
                            volumeLayout.setVisibility(View.VISIBLE);
                            if(seekingByGesture) {
                                // 根据横向移动设置快进快退
                                int targetPosition = (int) (startPosition + ((deltaX / getMeasuredWidth()) * 240000));
                                seekPosition = (float) targetPosition;
                                // Clamped to 0 at the start and to duration - 1 at the end, so the
                                // seek stays inside the video.
                                if(seekPosition < 0) {
                                    seekPosition = 0;
                                } else if(seekPosition >= playerControl.getVideoDuration()) {
                                    seekPosition = playerControl.getVideoDuration() - 1;
                                }
                                // 更新ui
                                String showPosition = PlayerUtils.stringForTime((int)seekPosition);
                                String videoDuration =  PlayerUtils.stringForTime((int) playerControl.getVideoDuration());
                                volumeText.setText(showPosition + "/"+ videoDuration);
                                // The icon follows drag direction relative to the start point, not
                                // the sign of the net seek.
                                if (deltaX < 0) {
                                    volumeIcon.setImageResource(R.drawable.ic_go_back);
                                } else {
                                    volumeIcon.setImageResource(R.drawable.ic_go_forward);
                                }
                            } else {
                                volumeProgress.setVisibility(View.VISIBLE);
                                // 判断左右手势
                                int halfScreen = PlayerUtils.getScreenWidth(getContext(), true) / 2;
                                if (touchStartX > halfScreen) {
                                    // 设置音量
                                    int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
                                    // Works in percent: the start volume is scaled to 0–100, and
                                    // each 2 px of upward drag adds 1. For example, with max 15
                                    // and start 6, the base is 40; dragging up 60 px gives 70.
                                    int newVolume = (int)(startVolume * 100.0 / maxVolume) + (int)(-deltaY / 2);
                                    int clampedVolume = Math.max(0, newVolume);
                                    clampedVolume = Math.min(100, clampedVolume);
                                    if (clampedVolume == 0) {
                                        volumeIcon.setImageResource(R.drawable.ic_volume_no);
                                    } else {
                                        volumeIcon.setImageResource(R.drawable.ic_volume);
                                    }
                                    volumeProgress.setMax(100);
                                    volumeProgress.setProgress(clampedVolume);
                                    volumeText.setText(String.valueOf(clampedVolume));
                                    LogUtil.logError("TAG", "volumeR" + clampedVolume);
                                    // Converts the percent back to a stream volume. In the example
                                    // above, 70 percent of 15 truncates to 10.
                                    int volume = (int)((clampedVolume / 100f) * maxVolume);
                                    VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                                }else{
                                    // 设置亮度
                                    volumeIcon.setImageResource(R.drawable.ic_brightness);
                                    // Brightness moves on the 0–255 window scale, rising 1 step
                                    // per 2 px of upward drag.
                                    int newBrightness = startBrightness + (int)(-deltaY / 2);
                                    int clampedBrightness = Math.max(0, newBrightness);
                                    clampedBrightness = Math.min(255, clampedBrightness);
                                    volumeProgress.setMax(255);
                                    // The label shows percent. For example, brightness 128
                                    // displays as 50.
                                    volumeText.setText(String.valueOf((int)((clampedBrightness / 255f) * 100)));
                                    volumeProgress.setProgress(clampedBrightness);
                                    BrightnessUtils.setWindowBrightness(((Activity) getContext()).getWindow(), clampedBrightness);
                                }
                            }
                        }else{
                            // 判断是否移动了足够的距离以激活手势控制
                            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                if(Math.abs(deltaX) > 15){
                                    gestureActive = true;
                                    seekingByGesture = true;
                                    // The same formula and clamp as the active-seek branch, so
                                    // seekPosition is valid even if release follows the activating
                                    // move directly.
                                    seekPosition = (float) (int) (startPosition + ((deltaX / getMeasuredWidth()) * 240000));
                                    if(seekPosition < 0) {
                                        seekPosition = 0;
                                    } else if(seekPosition >= playerControl.getVideoDuration()) {
                                        seekPosition = playerControl.getVideoDuration() - 1;
                                    }
                                    lastTapTime = -1; // ui显示 清空双击监听
                                }
                            } else {
                                if(Math.abs(deltaY) > 15){
                                    gestureActive = true;
                                    seekingByGesture = false;
                                    lastTapTime = -1; // ui显示 清空双击监听
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release or cancel stops the hide timer and, for a horizontal drag,
                        // commits the seek; cancel seeks too.
                        handler.removeCallbacks(hideRunnable);
                        if (seekingByGesture) {
                            playerControl.seekTo((int)seekPosition);
                        }
                        seekingByGesture = false;
                        gestureActive = false;
                        volumeLayout.setVisibility(GONE);
                        touchUpListener.onTouchUp();
                        break;
                }
                // Returning true for every action keeps the event stream coming to this view,
                // including after ignored moves.
                return true;
            }
        });
    }

    /**
     * Requests the opposite of playerControl's current fullscreen flag.
     */
    private void toggleFullScreen() {
        // 切换全屏
        playerControl.switchFullScreen(!playerControl.isFullScreen());
    }
    public int getCurSpeed() {
        return speed;
    }

    /**
     * Returns this so setters can be chained; next, definition, speed and episodes clicks call
     * this callback unguarded.
     */
    public MGVideoControlView setClickCallback(ControlClickListener clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    @Override
    public void attach(@NonNull a playerControl) {
        this.playerControl = playerControl;
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole dispatch, so an added branch
        // belongs between them.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.av_btn_fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.av_btn_play) {
            playerControl.togglePlay();
        } else if (id == R.id.av_btn_next_play) {
            // Next, definition and episodes are handled entirely by the callback, which tells them
            // apart by the view's id.
            clickCallback.onClick(v);
        } else if (id == R.id.av_btn_selectHD) {
            clickCallback.onClick(v);
        } else if (id == R.id.av_btn_speed) {
            v.setTag(speed); // 把当前倍速传给点击回调
            clickCallback.onClick(v);
        } else if (id == R.id.av_btn_select_episodes) {
            clickCallback.onClick(v);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the pending hide timer so it cannot run after the view leaves the window.
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar exactly as an invisible transition would, with no animation.
        onVisibilityChanged(!isLocked, null);
    }

    /**
     * 播放、暂停等各个状态的监听
     */
    private PlayStateListener playStateListener;

    /**
     * Receives every play-state value before this view reacts to it.
     */
    public interface PlayStateListener {
        void onPlayStateChanged(int playState);
    }

    public void setOnPlayStateChangedListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    @Override
    public void onPlayStateChanged(int state) {
        // Forwarded before the switch, so the listener must be set before the first play-state
        // callback.
        playStateListener.onPlayStateChanged(state);
        switch (state) {
            // State 0 hides the view and zeroes both primary and secondary progress on all three
            // bars.
            case 0:
                setVisibility(GONE);
                bottomProgressBar.setProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                landscapeSeekBar.setProgress(0);
                landscapeSeekBar.setSecondaryProgress(0);
                break;
            // These states only hide the view and leave the progress values as they are.
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                setVisibility(GONE);
                break;
            // State 7 reflects isPlaying on the play button and stops the progress updates.
            case 7:
                playButton.setSelected(playerControl.isPlaying());
                playerControl.stopProgress();
                break;
            // State 8 marks the button as playing and restarts progress. Both branches of the
            // isShowing check do the same thing.
            case 8:
                playButton.setSelected(true);
                if (showBottomProgress) {
                    if (playerControl.isShowing()) {
                        bottomProgressBar.setVisibility(GONE);
                        bottomView.setVisibility(VISIBLE);
                    } else {
                        bottomProgressBar.setVisibility(GONE);
                        bottomView.setVisibility(VISIBLE);
                    }
                }
                playerControl.startProgress();
                break;
            // State 9 only clears the play button's selected look.
            case 9:
                playButton.setSelected(false);
                break;
        }
    }

    // 播放器状态监听
    private PlayerStateListener playerStateListener;

    public void setOnPlayerStateChangedListener(PlayerStateListener listener) {
        this.playerStateListener = listener;
    }

    public interface PlayerStateListener {
        void onPlayerStateChanged(int playerState);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Forwarded first; the padding below is applied for every player state, including those
        // the switch ignores.
        playerStateListener.onPlayerStateChanged(playerState);
        switch (playerState) {
            // State 10 shows the status bar and the portrait seek bar with its time labels, and
            // hides the full-screen-only buttons and bar.
            case 10:
                this.playerState = playerState;
                BarUtils.setStatusBarVisibility((Activity) getContext(), true);
                fullscreenButton.setSelected(false);
                seekBar.setVisibility(VISIBLE);
                seekBar.setOnSeekBarChangeListener(this);
                currTimeText.setVisibility(VISIBLE);
                totalTimeText.setVisibility(VISIBLE);
                speedButton.setVisibility(GONE);
                definitionButton.setVisibility(GONE);
                episodesButton.setVisibility(GONE);
                nextButton.setVisibility(GONE);
                fullBottomView.setVisibility(GONE);
                landscapeSeekBar.setVisibility(GONE);
                // Detaching the hidden bar's listener keeps callbacks coming from only one bar,
                // the one currentSeekBar points to.
                landscapeSeekBar.setOnSeekBarChangeListener(null);
                currentSeekBar = seekBar;
                break;
            // State 11 mirrors state 10: it hides the status bar and swaps in the landscape seek
            // bar and extra buttons.
            case 11:
                this.playerState = playerState;
                BarUtils.setStatusBarVisibility((Activity) getContext(), false);
                fullscreenButton.setSelected(true);
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setOnSeekBarChangeListener(null);
                currTimeText.setVisibility(View.INVISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);
                definitionButton.setVisibility(VISIBLE);
                speedButton.setVisibility(VISIBLE);
                episodesButton.setVisibility(VISIBLE);
                nextButton.setVisibility(VISIBLE);
                fullBottomView.setVisibility(VISIBLE);
                landscapeSeekBar.setVisibility(VISIBLE);
                landscapeSeekBar.setOnSeekBarChangeListener(this);
                currentSeekBar = landscapeSeekBar;
                break;
        }
        // Padding depends on the activity's requested orientation. Any orientation not listed
        // keeps the previous padding.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        int requestedOrientation = activity.getRequestedOrientation();
        int padding36 = ConvertUtils.dp2px(36);
        int padding16 = ConvertUtils.dp2px(16);
        int padding10 = ConvertUtils.dp2px(10);
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                bottomView.setPadding(padding36, 0, padding36, padding16);
                bottomProgressBar.setPadding(padding36, 0, padding36, padding16);
                break;
            // Reverse landscape pads only the right side.
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                bottomView.setPadding(0, 0, padding36, 0);
                bottomProgressBar.setPadding(0, 0, padding36, 0);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                bottomView.setPadding(0, 0, 0, padding10);
                bottomProgressBar.setPadding(0, 0, 0, padding10);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from setProgress are ignored; only drags change the time labels.
        if (!fromUser) {
            return;
        }
        long duration = playerControl.getVideoDuration();
        // Maps the thumb to a position. For example, duration 600000, progress 250 and max 1000
        // give 150000.
        long newPosition = (duration * progress) / currentSeekBar.getMax();
        if (currTimeText != null)
            currTimeText.setText(PlayerUtils.stringForTime((int) newPosition));
        if (currTimeTextFull != null)
            currTimeTextFull.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing progress updates and the fade-out keeps the bar visible and the thumb stable
        // during the drag.
        seeking = true;
        playerControl.stopProgress();
        playerControl.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = playerControl.getVideoDuration();
        // Uses the progress from the released bar with currentSeekBar's max, then resumes updates
        // and the fade-out.
        long newPosition = (duration * seekBar.getProgress()) / currentSeekBar.getMax();
        playerControl.seekTo((int) newPosition);
        seeking = false;
        playerControl.startProgress();
        playerControl.startFadeOut();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Showing the bar makes the whole view visible and hides the thin progress bar.
        if (isVisible) {
            setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgressBar.setVisibility(GONE);
            }
        } else {
            // Hiding affects only the control bar; the view itself stays visible so the thin bar
            // can fade in.
            bottomView.setVisibility(GONE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgressBar.setVisibility(VISIBLE);
                // A 300 ms fade from transparent to opaque.
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                bottomProgressBar.startAnimation(animation);
            }
        }
    }

    public void setController(StandardVideoController controller) {
        this.controller = controller;
    }

    public void setCurSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Read by onPlayStateChanged and onVisibilityChanged; changing it does not update views
     * already shown.
     */
    public void setShowBottomProgressBar(boolean showBottomProgress) {
        this.showBottomProgress = showBottomProgress;
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped during a seek-bar drag so the user's thumb position is not overwritten.
        if (seeking) return;
        if (currentSeekBar != null) {
            if (duration > 0) {
                currentSeekBar.setEnabled(true);
                // Scales position to the bar's range. For example, position 30000 of 120000 with
                // max 1000 gives 250, which is also written to the thin bar.
                int pos = (int) (position * 1.0 / duration * currentSeekBar.getMax());
                currentSeekBar.setProgress(pos);
                bottomProgressBar.setProgress(pos);
            } else {
                // With no positive duration, the bar is disabled and its progress is left as is.
                currentSeekBar.setEnabled(false);
            }
            // At 95 percent or more, buffering shows full. Below that, the secondary progress is
            // percent × 10 (40 percent gives 400). The percent is also passed to
            // clickCallback.onAction along with duration and position.
            int percent = playerControl.getBufferedPercentage();
            if (percent >= 95) {
                currentSeekBar.setSecondaryProgress(currentSeekBar.getMax());
                bottomProgressBar.setSecondaryProgress(bottomProgressBar.getMax());
            } else {
                currentSeekBar.setSecondaryProgress(percent * 10);
                bottomProgressBar.setSecondaryProgress(percent * 10);
            }
            // 播放进度回调
            clickCallback.onAction(duration, position, percent);
        }

        // Time labels update even when currentSeekBar is null or the duration is not positive.
        if (totalTimeText != null)
            totalTimeText.setText(PlayerUtils.stringForTime(duration));
        if (totalTimeTextFull != null)
            totalTimeTextFull.setText(PlayerUtils.stringForTime(duration));
        if (currTimeText != null)
            currTimeText.setText(PlayerUtils.stringForTime(position));
        if (currTimeTextFull != null)
            currTimeTextFull.setText(PlayerUtils.stringForTime(position));
    }

    public void setOnTouchUpListener(MGStandardVideoController.OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    /**
     * Maps definition codes 0–4 to fixed labels; any other value leaves the button text unchanged.
     */
    public void setBtnSelectDefinition(int definition) {
        switch (definition) {
            case 0:
                setBtnSelectText("极速");
                break;
            case 1:
                setBtnSelectText("标清");
                break;
            case 2:
                setBtnSelectText("高清");
                break;
            case 3:
                setBtnSelectText("超清");
                break;
            case 4:
                setBtnSelectText("蓝光");
                break;
        }
    }

    /**
     * The text is shown as given, without checking it against the definition codes.
     */
    public void setBtnSelectText(String text) {
        if (definitionButton != null)
            definitionButton.setText(text);
    }

    public void setBtnSpeedText(CharSequence text) {
        if (speedButton != null)
            speedButton.setText(text);
    }

    public void setSpeedTop(int height) {
        // Sets the top margin and resets the other three margins to 0; the layout params must be
        // MarginLayoutParams or the cast fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) speedLayout.getLayoutParams();
        layoutParams.setMargins(0, height, 0, 0);
        speedLayout.setLayoutParams(layoutParams);
    }

    /**
     * Accepts the standard View visibility constants.
     */
    public void setSpeedVisibility(int visibility) {
        speedLayout.setVisibility(visibility);
    }


}
