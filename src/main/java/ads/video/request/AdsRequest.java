/*
 * Contract for the configuration of one ad request: its identity, type and id, the views it draws
 * into, the players it drives, playback flags and geometry. Most setters return the request so
 * calls can be chained, but the void ones cannot continue a chain. getAdParam and getAdsType are
 * declared non-null, so callers may use their results without checks.
 */
package ads.video.request;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.teltenix.ads.api.AdsListener;

import sdk.core.common.VideoViewCallback;
import sdk.core.common.model.AdItem;
import sdk.core.param.AdIdentity;

public interface AdsRequest {
    AdsRequest setAdsType(@NonNull String adsType);
    AdsRequest setAdParam(AdIdentity adParam);
    @NonNull
    AdIdentity getAdParam();
    AdsRequest setExtraFlag(boolean extraFlag);
    void setContainerView(View view);
    View getContainerView();
    AdsRequest setPaused(boolean paused);
    boolean isPaused();
    AdsRequest setMuted(boolean mute);
    void setFullscreen(boolean fullscreen);
    boolean isFullscreen();
    void setAutoPlay(boolean autoplay);
    AdsRequest setLoop(boolean loop);
    void setAdView(View view);
    AdsRequest setAdsId(String adsId);
    AdsRequest setDisplayOptions(AdItem displayOptions);
    void setLayoutParams(RelativeLayout.LayoutParams params);
    /**
     * Returns the concrete AdsRequestImpl rather than the interface, so a chain continuing from
     * here can reach implementation-only methods such as applyAdParam.
     */
    AdsRequestImpl setAdsListener(AdsListener listener);
    void setPlayer(VideoViewCallback player);
    void setDoublePlayer(VideoViewCallback player);
    void setViewParent(ViewGroup parent);
    AdsListener getAdsListener();
    String getAdsId();
    @NonNull
    String getAdsType();
    View getAdView();
    VideoViewCallback getPlayer();
    VideoViewCallback getDoublePlayer();
    ViewGroup getViewParent();
    boolean isReady();
    AdItem getDisplayOptions();
    String getExtra();
    boolean isMuted();
    boolean isAutoPlay();
    void setOrientation(int orientation);
    int getMode();
    void setMode(int mode);
    void setAdPosition(int adPosition);
    int getWidth();
    int getHeight();
    void setDuration(int duration);
    int getDuration();
    void setWidth(int width);
    void setHeight(int height);
    /**
     * Takes a Context so an implementation can fall back to the device orientation.
     */
    int getOrientation(Context context);
}
