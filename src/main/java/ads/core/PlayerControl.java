/*
 * Declares play, stop and resume plus playback status queries for a player.
 */
package ads.core;

public interface PlayerControl {
    void play();

    void stop();

    void resume();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();
}
