/*
 * Handles clicks on a video control overlay. The close button closes the player. The mute button
 * toggles volume between full and silent and swaps the speaker icon. The muted flag mirrors the
 * player: setMediaPlayer seeds it from isMuted, and clicks and unmute update it together with the
 * volume. Both use the player without a null check, so setMediaPlayer must run before them.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.common.video.VideoControl;
import app.common.video.VideoPlayer;

/**
 * 激励视频 视频控制view
 *
 */

@QAPMInstrumented
public class IncentVideoControl extends RelativeLayout implements View.OnClickListener, VideoControl {


    private VideoPlayer mediaPlayer;

    private ImageView muteIcon;

    /**
     * Read by the mute button and unmute to choose the next volume; it is changed only together
     * with a setVolume call.
     */
    private boolean muted;


    public TextView getmTimeView() {
        return timeView;
    }

    private TextView timeView;

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public View getControlView() {
        return this;
    }

    /**
     * Branches on the clicked view's id; any other id only passes through the instrumentation
     * enter and exit calls.
     */
    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.close) {
            mediaPlayer.close();
        } else if (view.getId() == R.id.mgmi_play_control_mute) {
            if (muted) {
                muted = false;
                // Volume 1 on both channels restores full sound; 0, 0 in the other branch silences
                // it.
                mediaPlayer.setVolume(1, 1);
                if (muteIcon != null) {
                    muteIcon.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
            } else {
                muted = true;
                mediaPlayer.setVolume(0, 0);
                if (muteIcon != null) {
                    muteIcon.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                }
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Copies isMuted from the player so the first toggle starts from the player's real state. The
     * icon changes only if it exists.
     */
    public void setMediaPlayer(@NonNull VideoPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (this.mediaPlayer != null) {
            muted = this.mediaPlayer.isMuted();

            if (muted) {
                if(muteIcon!=null) {
                    muteIcon.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                }
            }
            if(!muted){
                if(muteIcon!=null) {
                    muteIcon.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
            }
        }
    }

    /**
     * Has no effect when already unmuted.
     */
    @Override
    public void unmute() {
        if (muted) {
            muted = false;
            mediaPlayer.setVolume(1, 1);
            if (muteIcon != null) {
                muteIcon.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            }
        }
    }

    protected IncentVideoControl(Context context) {
        super(context);
    }
}
