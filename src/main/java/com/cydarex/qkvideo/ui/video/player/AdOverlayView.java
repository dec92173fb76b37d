package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkvideo.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Base of the player's ad overlays: a plain dark layer over the video, added to the controller as
 * a component. It swallows touches while visible so the controls beneath do not react.
 */
abstract class AdOverlayView extends FrameLayout implements IControlComponent {

    protected ControlWrapper controlWrapper;
    protected AVideoNormalController normalController;

    AdOverlayView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#CC000000"));
        setClickable(true);
        setVisibility(GONE);
    }

    /** A back arrow at the top left; a tap hands over to onBackClicked. */
    protected void addBackButton() {
        ImageView back = new ImageView(getContext());
        back.setImageResource(R.drawable.ic_av_back);
        int size = ConvertUtils.dp2px(40);
        int padding = ConvertUtils.dp2px(8);
        back.setPadding(padding, padding, padding, padding);
        addView(back, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        back.setOnClickListener(v -> onBackClicked());
    }

    protected void onBackClicked() {
    }

    public void setVideoNormalController(AVideoNormalController controller) {
        this.normalController = controller;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Nullable
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
