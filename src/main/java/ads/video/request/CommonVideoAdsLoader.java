/*
 * Loads video ads through the AdsLoaderBase request flow and adapts the result to a single-method
 * LoadCallback. The overrides supply request headers, the live float ads id and an initial player
 * state to the base class.
 */
package ads.video.request;

import android.content.Context;

import sdk.core.common.AdPolicy;
import sdk.core.common.model.AdItem;
import sdk.core.media.player.VideoPlayer;
import sdk.core.playlist.AdPlaylist;
import sdk.core.playlist.AdPlaylistBuilder;
import sdk.core.util.AdHeaderBuilder;

import java.util.Map;

public class CommonVideoAdsLoader extends AdsLoaderBase {

    public interface LoadCallback {
        void onLoaded(AdPlaylist playlist);
    }

    public CommonVideoAdsLoader(Context context) {
        super(context);
    }

    public void loadAds(AdsRequest request, final LoadCallback callback) {
        requestAds(request, new AdsLoaderBase.AdsLoadListener() {
            @Override
            public void onAdsLoaded(AdPlaylist playlist) {
                // Only success reaches the callback; onLoadFailed is empty, so a failed load
                // produces no call.
                callback.onLoaded(playlist);
            }

            @Override
            public void onLoadFailed() {

            }
        }, "CommonVideoAdsloader");
    }

    @Override
    public void onShow() {
        super.onShow();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, int mode) {

    }
    @Override
    public void setLiveFloatUrl(AdsRequest request) {
        // Overwrites any ads id on the request with the policy host followed by the live float
        // path.
        request.setAdsId(AdPolicy.getInstance().getHost() + "/app/live/float");
    }

    @Override
    public Map<String, String> buildHeaders(Context context, AdsRequest request) {
        // Builds header data from the request's identity plus fixed builder settings, including
        // the loader's current mAdMode.
        AdPlaylistBuilder builder = new AdPlaylistBuilder().setIdentity(request.getAdParam()).setDisplayOptions(request.getDisplayOptions()).setSource(110110).setTimeout(4390).setRetry(-1).setMode(mAdMode);
        // Sets display options a second time, to a new AdItem(10), after the request's own were
        // set in the chain above.
        builder.setDisplayOptions(new AdItem(10));
        return AdHeaderBuilder.build(context,builder);
    }

    @Override
    public void configurePlayer(VideoPlayer player, AdsRequest request) {
        // Marks the player unprepared and puts it in state 4, whatever the request holds.
        player.setPrepared(false);
        player.setState(4);
    }
}
