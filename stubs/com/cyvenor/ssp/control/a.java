/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the control wrapper handed to controller
 * components. It joins the player (PlayerCore) and its controller, so a component can drive both.
 * a() toggles the controller's visibility.
 */
package com.cyvenor.ssp.control;

import com.cyvenor.ssp.play.PlayerCore;

public class a {
    private final PlayerCore player;
    private final GestureVideoController controller;

    /** Made by PlayerCore.setVideoController. */
    public a(PlayerCore player, GestureVideoController controller) {
        this.player = player;
        this.controller = controller;
    }

    /** Shows the controls when hidden, hides them when shown. */
    public void a() {
        controller.toggleShowState();
    }

    public boolean isShowing() {
        return controller.isShowing();
    }

    public boolean isLocked() {
        return controller.isLocked();
    }

    public void startFadeOut() {
        controller.startFadeOut();
    }

    public void stopFadeOut() {
        controller.stopFadeOut();
    }

    public void startProgress() {
        controller.startProgress();
    }

    public void stopProgress() {
        controller.stopProgress();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Pauses when playing, plays otherwise. */
    public void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getVideoDuration() {
        return player.getVideoDuration();
    }

    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public boolean isFullScreen() {
        return player.isFullScreen();
    }

    public void switchFullScreen(boolean fullScreen) {
        player.switchFullScreenV2(fullScreen);
    }
}
