// Stand-in for the ad SDK's core (sdk.core.common.VideoViewCallback): the player an ad request drives:
// start, pause, stop, and the view it shows in.
package sdk.core.common;

import android.view.View;

public interface VideoViewCallback {
    void stop();

    void pause();

    void start();

    View getView();
}
