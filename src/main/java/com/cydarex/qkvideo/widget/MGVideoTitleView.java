/*
 * Shows the top bar of a video player (back button, title, clock and battery icon) over the video,
 * hidden until the player callbacks turn it on. The callbacks for lock, play state, player state
 * and visibility each decide the bar's visibility, and the player-state callback also sets the
 * icon, clock and side padding. The back button leaves full screen when an Activity is found and
 * the controller reports full screen; otherwise it forwards the click to the back listener. The
 * battery receiver is registered only while the view is attached to a window and sets the battery
 * icon's drawable level from each broadcast.
 */
package com.cydarex.qkvideo.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.video.widget.listener.ControlClickListener;
import com.blankj.utilcode.util.ConvertUtils;
import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.control.b;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 视频播放器顶部标题栏
 */
public class MGVideoTitleView extends FrameLayout implements b {

    /**
     * Set only by attach(), so attach() must run before the back button is clicked or
     * onPlayerStateChanged() is called, or those calls hit a null reference.
     */
    private a controller;

    private final LinearLayout topView;
    private final TextView titleView;
    private final TextView sysTimeView;
    private final ImageView backBtn;
    /**
     * Wraps the battery image view; the attached flag below records whether it is currently
     * registered.
     */
    private final BatteryReceiver batteryReceiver;
    /**
     * Used on the non-full-screen path of the back button, so it must be set through
     * setBackListener() before such a click.
     */
    private ControlClickListener backListener;
    /**
     * Keeps register and unregister paired, so repeated attach or detach callbacks do not register
     * twice or unregister a receiver that is not registered.
     */
    private boolean attached;

    public MGVideoTitleView(@NonNull Context context) {
        super(context);
        // The bar starts hidden; only the callbacks below make it visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_title_view, this, true);
        topView = findViewById(R.id.av_top_view);
        titleView = findViewById(R.id.av_title_view);
        sysTimeView = findViewById(R.id.av_sys_time_view);
        backBtn = findViewById(R.id.av_top_btn_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // In full screen this passes false, so the back button leaves full screen instead
                // of closing the screen.
                if (PlayerUtils.scanForActivity(getContext()) != null && controller.isFullScreen()) {
                    controller.switchFullScreen(!controller.isFullScreen());
                } else {
                    backListener.onClick(v);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        batteryReceiver = new BatteryReceiver(findViewById(R.id.av_battery_view));
    }

    @Override
    public void attach(@NonNull a controlWrapper) {
        controller = controlWrapper;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MGVideoTitleView setBackListener(ControlClickListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public void setBackBtnOnClick(OnClickListener listener) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level at once and the icon is correct without waiting for a change.
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            attached = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the attached check avoids.
            getContext().unregisterReceiver(batteryReceiver);
            attached = false;
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the whole bar; unlocking shows it and refreshes the clock text, which is
        // only updated when the bar is shown.
        if (isLocked) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            sysTimeView.setText(PlayerUtils.getCurrentSystemTime());
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The listed states hide the bar; states 8 and 9 only set or clear keep-screen-on on the
        // window, and any other value changes nothing. The cast requires the view's context to be
        // an Activity.
        switch (playState) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                setVisibility(GONE);
                break;
            case 8:
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 9:
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }

    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Only state 11 can show the bar, and only while the controller reports it is showing and
        // not locked; every other state hides it.
        if (playerState == 11) {
            if (controller.isShowing() && !controller.isLocked()) {
                setVisibility(VISIBLE);
                sysTimeView.setText(PlayerUtils.getCurrentSystemTime());
            }
            titleView.setSelected(true);
        } else {
            setVisibility(GONE);
            titleView.setSelected(false);
        }
        // The battery icon and clock are shown only in state 11.
        batteryReceiver.setVisibility2(playerState == 11 ? VISIBLE : GONE);
        sysTimeView.setVisibility(playerState == 11 ? VISIBLE : GONE);
        //按屏幕方向调整顶部栏的左右边距
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Without an Activity the padding stays as it was.
        if (activity == null) return;
        int orientation = activity.getRequestedOrientation();
        int padding = ConvertUtils.dp2px( 36);
        // With 36dp as the pad: portrait gets no padding, landscape and sensor landscape get 36dp
        // on both sides, and reverse landscape gets 36dp on the right only. Any other requested
        // orientation keeps the previous padding.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            topView.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            topView.setPadding(padding, 0, padding, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            topView.setPadding(0, 0, padding, 0);
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The clock is refreshed before showing; the given animation, when not null, is played for
        // both showing and hiding.
        if (isVisible) {
            sysTimeView.setText(PlayerUtils.getCurrentSystemTime());
            setVisibility(VISIBLE);
            if (anim != null) startAnimation(anim);

        } else {
            setVisibility(GONE);
            if (anim != null) startAnimation(anim);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Nullable
    @Override
    public View getView() {
        return this;
    }

    public static class BatteryReceiver extends BroadcastReceiver {
        private final ImageView batteryView;

        public BatteryReceiver(ImageView batteryView) {
            this.batteryView = batteryView;
        }

        /**
         * Changes only the icon's visibility; registration of the receiver is unaffected.
         */
        public void setVisibility2(int visibility) {
            batteryView.setVisibility(visibility);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras leaves the icon unchanged.
            if (extras == null) return;
            int current = extras.getInt(BatteryManager.EXTRA_LEVEL);//获得当前电量
            int total = extras.getInt(BatteryManager.EXTRA_SCALE);//获得总电量
            // Integer division truncates; for example, level 1 of scale 3 gives 33, and level 50
            // of scale 100 gives 50.
            int percentage = current * 100 / total;
            batteryView.getDrawable().setLevel(percentage);
        }


    }
}
