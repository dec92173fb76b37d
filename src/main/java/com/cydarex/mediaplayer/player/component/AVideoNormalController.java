package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydarex.mediaplayer.R;
import com.cydarex.mediaplayer.player.AVideoController;
import com.cydarex.mediaplayer.player.AVideoView;

import app.media.player.engine.ControllerListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;

/**
 * The play page's controller: AVideoController's bars, lock and gestures, plus the top back
 * button, the cast button and a seek callback. The top back button leaves full screen first and
 * otherwise goes to the control listener, like the cast button does.
 */
public class AVideoNormalController extends AVideoController {

    /** Found in initView, which runs inside the super constructor; no field initializers here. */
    private View topBackButton;
    private View castButton;
    private TextView speedTextView;
    private ControllerListener controlListener;
    private AVideoControlView.OnControlChangeListener seekListener;

    public AVideoNormalController(AVideoView videoView, @NonNull Context context) {
        super(videoView, context);
    }

    @Override
    public void initView() {
        super.initView();
        topBackButton = findViewById(R.id.av_top_btn_back);
        castButton = findViewById(R.id.image_cast_screen);
        speedTextView = findViewById(R.id.av_btn_speed);
        if (topBackButton != null) {
            topBackButton.setOnClickListener(this);
        }
        if (castButton != null) {
            castButton.setOnClickListener(this);
            castButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (topBackButton != null && v == topBackButton) {
            if (isFullScreen()) {
                toggleFullScreen();
            } else if (controlListener != null) {
                controlListener.onClick(v);
            }
        } else if (castButton != null && v == castButton) {
            if (controlListener != null) {
                controlListener.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (seekListener != null && mControlWrapper != null) {
            long newPosition = (mControlWrapper.getDuration() * seekBar.getProgress()) / seekBar.getMax();
            seekListener.onSeek((int) newPosition);
        }
    }

    public void setControlListener(ControllerListener listener) {
        this.controlListener = listener;
        setOnActionListener(listener);
    }

    /**
     * @param castable the play page passes true for its own-server (WEB2) sources, the only ones
     *                 the cast screen can play; see setHideCast
     */
    public void setSeekListener(AVideoControlView.OnControlChangeListener listener, boolean castable) {
        this.seekListener = listener;
        setHideCast(castable);
    }

    /**
     * Shows the cast button when true. The callers pass true exactly for WEB2 sources, which are
     * the only sources the cast screen handles.
     */
    public void setHideCast(boolean castable) {
        if (castButton != null) {
            castButton.setVisibility(castable ? VISIBLE : GONE);
        }
    }

    public void setVideoTitle(String title) {
        setTitleText(title);
    }

    /** The source's watermark icon, shown while playing. */
    public void setIconSource(int resId) {
        setIconSourceView(resId);
    }

    public void setBtnSelectText(String text) {
        setBtnSelectHDText(text);
    }

    /** The speed button's label; "1.0X" when the button has none. */
    public String getBtnSpeedText() {
        if (speedTextView != null && speedTextView.getText().length() > 0) {
            return speedTextView.getText().toString();
        }
        return "1.0X";
    }

    /** Turns sensor-driven full screen on or off. */
    public void setEnableOrientation1(boolean enable) {
        setEnableOrientation(enable);
    }

    public void setOrientationEnabled(boolean enable) {
        setEnableOrientation(enable);
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            showControls(true);
        } else {
            hideControls(true);
        }
    }

    public boolean isFullScreen() {
        ControlWrapper wrapper = getControlWrapper();
        return wrapper != null && wrapper.isFullScreen();
    }

    public void exitFullScreen() {
        if (isFullScreen()) {
            stopFullScreen();
        }
    }
}
