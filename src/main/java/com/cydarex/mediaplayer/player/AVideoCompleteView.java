/*
 * Shows an overlay when playback completes, with a replay button, a title line and a button that
 * leaves full screen. The overlay stays hidden until onPlayStateChanged reports state 5. The exit
 * button follows the full-screen state, both on completion and through onPlayerStateChanged.
 * Button clicks act through the ControlWrapper stored by attach(), so attach must run before any
 * click. The title arrives as a sticky BusUtils event, delivered while the view is registered
 * between window attach and detach.
 */
package com.cydarex.mediaplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BusUtils;
import com.cydarex.mediaplayer.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class AVideoCompleteView extends FrameLayout implements IControlComponent {

    /**
     * Null until attach() runs; both click listeners and both state callbacks dereference it.
     */
    private ControlWrapper controlWrapper;
    private final ImageView stopFullScreenButton;
    private TextView titleView;

    /**
     * All three constructors repeat the same setup: start hidden, inflate the completion layout
     * into this view, and wire the two buttons.
     */
    public AVideoCompleteView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        // Inflating with attachToRoot true adds the layout's views as children of this view, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_complete_view, this, true);
        findViewById(R.id.iv_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The body sits between the instrumentation enter and exit calls, as in every
                // click handler in this class.
                controlWrapper.replay(true);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        stopFullScreenButton = findViewById(R.id.stop_fullscreen);
        titleView = findViewById(R.id.tv_title);
        stopFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Does nothing unless already in full screen; the activity is looked up from the
                // context and skipped when null or finishing, so stopFullScreen runs only with a
                // live activity.
                if (controlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(AVideoCompleteView.this.getContext());
                    if (activity != null && !activity.isFinishing()) {
                        // Clears any forced orientation before leaving full screen, so the system
                        // chooses the orientation again.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        controlWrapper.stopFullScreen();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // A clickable view consumes touches, so taps on the visible overlay do not reach the views
        // beneath it.
        setClickable(true);
    }

    /**
     * Same setup as the single-argument constructor, with the attributes passed on to FrameLayout.
     */
    public AVideoCompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_complete_view, this, true);
        findViewById(R.id.iv_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                controlWrapper.replay(true);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        stopFullScreenButton = findViewById(R.id.stop_fullscreen);
        titleView = findViewById(R.id.tv_title);
        stopFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (controlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(AVideoCompleteView.this.getContext());
                    if (activity != null && !activity.isFinishing()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        controlWrapper.stopFullScreen();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        setClickable(true);
    }

    /**
     * Same setup as the single-argument constructor, with attributes and default style passed on
     * to FrameLayout.
     */
    public AVideoCompleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_complete_view, this, true);
        findViewById(R.id.iv_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                controlWrapper.replay(true);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        stopFullScreenButton = findViewById(R.id.stop_fullscreen);
        titleView = findViewById(R.id.tv_title);
        stopFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (controlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(AVideoCompleteView.this.getContext());
                    if (activity != null && !activity.isFinishing()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        controlWrapper.stopFullScreen();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        setClickable(true);
    }

    /**
     * Returns the view itself, so the overlay is the view the controller works with.
     */
    @Override
    public @Nullable
    View getView() {
        return this;
    }

    /**
     * Visibility is driven only by the play-state callbacks, so no animation is applied here.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public void onAttachedToWindow() {
        // Registering lets BusUtils deliver the sticky setTitle event, including one posted before
        // this view was attached.
        BusUtils.register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach stops bus deliveries to a view that is no longer on screen.
        BusUtils.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the overlay for state 5 and hides it for every other state, so a new playback start
     * removes it; on completion the exit button is shown only if the wrapper is in full screen.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        // 5: playback completed
        if (playState == 5) {
            setVisibility(VISIBLE);
            stopFullScreenButton.setVisibility(controlWrapper.isFullScreen() ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only states 11 and 10 change the exit button; any other state leaves it as it was, while the
     * cutout margin step below runs for every state.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        // 11: full screen, 10: normal
        if (playerState == 11) {
            stopFullScreenButton.setVisibility(VISIBLE);
        } else if (playerState == 10) {
            stopFullScreenButton.setVisibility(GONE);
        }

        //刘海高度适配
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Runs only when an activity is found and the wrapper reports a cutout; the margin is
        // chosen by the activity's requested orientation, not the current rotation.
        if (activity != null && controlWrapper.hasCutout()) {
            int rotation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();
            LayoutParams lp = (LayoutParams) stopFullScreenButton.getLayoutParams();
            // Landscape shifts the button right by the cutout height, so a 90 px cutout gives a 90
            // px left margin; portrait and reverse landscape reset it to zero, and other
            // orientations leave the margin unchanged.
            if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                lp.setMargins(0, 0, 0, 0);
            } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                lp.setMargins(cutoutHeight, 0, 0, 0);
            } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                lp.setMargins(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * Receives the sticky "setTitle" bus event and shows the title after a fixed prefix.
     */
    @BusUtils.Bus(tag = "setTitle", sticky = true)
    public void setTitle(String title) {
        titleView.setText("即将为您播放：" + title);
    }
}
