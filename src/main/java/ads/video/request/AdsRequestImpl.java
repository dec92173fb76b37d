/*
 * Holds the settings of one ad request as plain fields behind fluent setters that return this.
 * Views are kept through WeakReference, so getAdView, getContainerView and getViewParent return
 * null when never set or once the view is garbage-collected, and the request does not keep a
 * screen alive. Setters for the ad param, type, listener, parent and players log null or empty
 * input through SourceKitLogger but still store it. getAdParam and getAdsType substitute a new
 * AdIdentity or an empty string to keep their non-null contracts, and getOrientation layers global
 * fullscreen state, an explicit value and the device value.
 */
package ads.video.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.renvivel.mgutil.SourceKitLogger;

import java.lang.ref.WeakReference;

import sdk.core.ads.video.state.ScreenState;
import sdk.core.util.ScreenUtil;

public class AdsRequestImpl implements AdsRequest {
    private String adsType = "";
    /**
     * Weak so the request never keeps the ad view alive; read only through getAdView.
     */
    private WeakReference<View> adView;
    private WeakReference<View> containerView;
    private String adsId;
    private com.teltenix.ads.api.AdsListener adsListener;
    private sdk.core.common.VideoViewCallback player;
    private sdk.core.common.VideoViewCallback doublePlayer;
    private RelativeLayout.LayoutParams layoutParams;
    private boolean ready;
    /**
     * Starts at -1 and is returned as-is by getDuration until setDuration replaces it.
     */
    private int duration = -1;
    private int width;
    private int height = -2;
    private int orientation = -1;
    private WeakReference<ViewGroup> viewParent;
    private sdk.core.param.AdIdentity adParam;
    private long timeout = 10 * 1000;
    private sdk.core.common.model.AdItem displayOptions;
    private boolean cacheEnabled = false;
    private int mode;
    private int adPosition;
    private String liveUrl = "";
    private String extra = "";
    /**
     * A new request starts muted, autoplaying, unpaused, not looping and not fullscreen until a
     * setter changes these.
     */
    private boolean muted = true;
    private boolean loop = false;
    private boolean extraFlag = false;
    private boolean autoPlay = true;
    private boolean paused;
    private boolean fullscreen = false;
    @Override
    public AdsRequest setAdParam(sdk.core.param.AdIdentity adParam) {
        // Delegates to applyAdParam, which returns the concrete type for callers holding an
        // AdsRequestImpl.
        return applyAdParam(adParam);
    }

    public AdsRequestImpl applyAdParam(sdk.core.param.AdIdentity adParam) {
        this.adParam = adParam;
        // Null is still stored; getAdParam later replaces it with a fresh AdIdentity.
        if (adParam == null) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setAdParam is null");
        }
        return this;
    }

    @Override
    public void setContainerView(View view) {
        this.containerView = new WeakReference<>(view);
    }

    @Override
    public AdsRequest setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    @Override
    public AdsRequest setAdsType(@NonNull String adsType) {
        // Stored even when null or empty despite @NonNull; getAdsType turns null into an empty
        // string.
        this.adsType = adsType;
        if (TextUtils.isEmpty(adsType)) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setAdsType is null");
        }
        return this;
    }

    @Override
    public AdsRequest setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        this.layoutParams = params;
    }

    @Override
    public AdsRequest setDisplayOptions(sdk.core.common.model.AdItem displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    @Override
    public AdsRequest setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    @Override
    public AdsRequest setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
        return this;
    }

    @Override
    public void setViewParent(ViewGroup parent) {
        // A null parent is still wrapped, so viewParent is non-null but getViewParent returns
        // null.
        this.viewParent = new WeakReference<>(parent);
        if (parent == null) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setViewParent1 is null");
        }
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
          }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public AdsRequest setAdsId(String adsId) {
        this.adsId = adsId;
        return this;
    }

    @Override
    public View getAdView() {
        // adView is null before the first setAdView; afterwards get() returns null if the view was
        // collected.
        if (adView != null) {
            return adView.get();
        }
        return null;
    }

    @Override
    public void setAdView(View view) {
        this.adView = new WeakReference<>(view);
    }

    @Override
    public com.teltenix.ads.api.AdsListener getAdsListener() {
        return adsListener;
    }

    @Override
    public AdsRequestImpl setAdsListener(com.teltenix.ads.api.AdsListener listener) {
        // A null listener is stored and logged, so getAdsListener can return null.
        this.adsListener = listener;
        if (listener == null) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setAdsListener is null");
        }
        return this;
    }

    @Override
    public void setDoublePlayer(sdk.core.common.VideoViewCallback player) {
        this.doublePlayer = player;
        if (player == null) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setDoublePlayer is null");
        }
    }

    @Override
    public void setPlayer(sdk.core.common.VideoViewCallback player) {
        // Both player setters accept null and only log it, so getPlayer and getDoublePlayer can
        // return null.
        this.player = player;
        if (player == null) {
            SourceKitLogger.log("mgmiad", "AdsRequest.setPlayer is null");
        }
    }

    @Override
    public String getAdsId() {
        return adsId;
    }

    @Override
    @NonNull
    public String getAdsType() {
        // Covers a null passed to setAdsType, so the declared @NonNull result holds.
        return adsType == null ? "" : adsType;
    }

    @Override
    public sdk.core.param.AdIdentity getAdParam() {
        // Lazily creates and keeps an empty AdIdentity, so repeated calls return the same object
        // and changes made to it stay on the request.
        if (adParam == null) {
            adParam = new sdk.core.param.AdIdentity();
        }
        return adParam;
    }

    @Override
    public sdk.core.common.VideoViewCallback getPlayer() {
        return player;
    }

    @Override
    public sdk.core.common.VideoViewCallback getDoublePlayer() {
        return doublePlayer;
    }

    @Override
    public ViewGroup getViewParent() {
        if (viewParent != null) {
            return viewParent.get();
        }
        return null;
    }

    @Override
    public sdk.core.common.model.AdItem getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }
    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public View getContainerView() {
        // Before the first setContainerView there is no reference at all, so null is returned
        // instead of dereferencing it.
        if (containerView == null) {
            return null;
        }
        return containerView.get();
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getOrientation(Context context) {
        // Global fullscreen state overrides even an explicit orientation. Example: with
        // orientation still -1 and not fullscreen, the result comes from ScreenUtil; after
        // setOrientation(2) it is 2; in fullscreen it is 3 either way.
        if (ScreenState.getInstance().isFullScreen()) {
            return 3;
        }
        // An explicitly set orientation (-1 means unset) wins over the device's.
        int orientation = this.orientation;
        if (orientation != -1) {
            return orientation;
        }
        return ScreenUtil.getOrientation(context);
    }
}
