/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): controller component with a plain bottom bar:
 * play/pause, position, seek bar, duration and a full-screen switch. It shows with the controls
 * and follows the play states listed in control.b (8 playing, 9 paused, 0 idle).
 */
package com.cyvenor.ssp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.control.b;

import java.util.Locale;

public class VodBottomControlView extends FrameLayout implements b {
    private static final int MAX = 1000;

    private final LinearLayout bar;
    private final TextView play;
    private final TextView position;
    private final TextView duration;
    private final TextView fullScreen;
    private final SeekBar seekBar;
    private a wrapper;
    private boolean seeking;

    public VodBottomControlView(Context context) {
        super(context);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        play = label(context, "▶");
        position = label(context, "00:00");
        duration = label(context, "00:00");
        fullScreen = label(context, "⛶");
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        bar.addView(play);
        bar.addView(position);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(duration);
        bar.addView(fullScreen);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.setVisibility(GONE);

        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapper != null) {
                    wrapper.togglePlay();
                }
            }
        });
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapper != null) {
                    wrapper.switchFullScreen(!wrapper.isFullScreen());
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser && wrapper != null) {
                    position.setText(time(wrapper.getVideoDuration() * progress / MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                seeking = true;
                if (wrapper != null) {
                    wrapper.stopProgress();
                    wrapper.stopFadeOut();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                seeking = false;
                if (wrapper != null) {
                    wrapper.seekTo(wrapper.getVideoDuration() * s.getProgress() / MAX);
                    wrapper.startProgress();
                    wrapper.startFadeOut();
                }
            }
        });
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        int pad = Math.round(6 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    private static String time(long ms) {
        long s = Math.max(0, ms / 1000);
        return s >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
                : String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void attach(a controlWrapper) {
        wrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        bar.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            bar.startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 0:
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                position.setText(time(0));
                duration.setText(time(0));
                play.setText("▶");
                bar.setVisibility(GONE);
                break;
            case 8:
                play.setText("❚❚");
                break;
            case 9:
            case 5:
                play.setText("▶");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        fullScreen.setSelected(playerState == 11);
    }

    @Override
    public void setProgress(int total, int current) {
        if (seeking) {
            return;
        }
        if (total > 0) {
            seekBar.setEnabled(true);
            seekBar.setProgress((int) ((long) current * MAX / total));
        } else {
            seekBar.setEnabled(false);
        }
        if (wrapper != null) {
            seekBar.setSecondaryProgress(wrapper.getBufferedPercentage() * MAX / 100);
        }
        position.setText(time(current));
        duration.setText(time(total));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        bar.setVisibility(isLocked ? GONE : bar.getVisibility());
    }
}
