package app.common.video;

/**
 * The ad video player a control view drives: close, volume per channel, and whether it is muted.
 */
public interface VideoPlayer {
    void close();

    void setVolume(float left, float right);

    boolean isMuted();
}
