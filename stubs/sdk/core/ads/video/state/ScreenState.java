// Stand-in for the ad SDK's core (sdk.core.ads.video.state.ScreenState): whether the SDK's player is
// in full screen. It is not until the SDK's player says so, which the stand-in has no player to do.
package sdk.core.ads.video.state;

public final class ScreenState {
    private static final ScreenState INSTANCE = new ScreenState();

    private volatile boolean fullScreen;

    private ScreenState() {
    }

    public static ScreenState getInstance() {
        return INSTANCE;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
