/*
 * Adapts one JD SDK native ad, made of a JADNative plus its JADMaterialData, to the BaseNativeAd
 * feed contract. bindAdToContainer first wraps the host's view through attachContainer, which sets
 * viewRef and containerRef. It then hands the click views to the JD SDK through registerNativeView
 * and registers tracked views with AdTracker through reportImpression; both read containerRef, so
 * attachContainer has to run first. JD exposure and click callbacks update exposureTime,
 * clickCount and trackRecord and then notify the host's FeedAd.InteractionListener. Video is
 * optional: bindMediaView places a tagged VideoPlayerView, and the play, pause and mute methods
 * act only once it exists.
 */
package com.priritix.sdk.jd.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.priritix.sdk.core.ad.platform.internal.adapter.base.feed.ActivityResolver;
import com.priritix.sdk.core.ad.platform.internal.adapter.base.feed.BaseNativeAd;
import com.priritix.sdk.jd.ad.JdSdkManager;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdError;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdTracker;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.ClickReport;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.view.AdContainerLayout;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.view.ContainerAttachListener;
import com.priritix.sdk.core.ad.platform.internal.api.AdSourceType;
import com.priritix.sdk.core.ad.platform.internal.api.feed.FeedAd;
import com.priritix.sdk.core.ad.platform.internal.api.video.VideoListener;
import com.priritix.sdk.core.ad.platform.internal.api.video.VideoOptions;
import com.priritix.sdk.core.ad.platform.internal.util.Logger;
import com.priritix.sdk.core.ad.platform.internal.util.ViewUtils;
import com.priritix.sdk.core.media.config.PlayerConfig;
import com.priritix.sdk.core.media.error.MediaError;
import com.priritix.sdk.core.media.listener.MediaEvents;
import com.priritix.sdk.core.media.view.VideoPlayerView;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdNativeAd extends BaseNativeAd {
    /**
     * Log tag, also used by the anonymous listeners below through JdNativeAd.TAG.
     */
    public static String TAG = "AMUN_JD";
    /**
     * Identity-only tag on the NativeAdContainer that attachContainer inserts, so a later bind can
     * locate it with findViewWithTag and reuse the surrounding wrapper.
     */
    private static final Object containerTag = new Object();
    /**
     * Identity-only tag on the VideoPlayerView added by bindMediaView, so repeated calls on the
     * same layout reuse one player instead of stacking new ones.
     */
    private static final Object videoTag = new Object();
    /**
     * Set by attachContainer to the host view as actually placed inside the native container; held
     * weakly so this ad does not keep the host's view tree reachable.
     */
    public WeakReference<View> viewRef;
    public JADMaterialData materialData;
    public JADNative nativeAd;
    public WeakReference layoutRef;
    /**
     * Player stored by bindVideoView; null until then and cleared by destroy, which is why every
     * playback method checks it first.
     */
    private VideoPlayerView videoView;

    /**
     * materialData is the first item of nativeAd's data list, as chosen by JdNativeAdLoader.
     */
    public JdNativeAd(JADMaterialData materialData, JADNative nativeAd, AdMeta meta, AdSlotConfig slotConfig, Map<String, Object> map) {
        super(meta, slotConfig, map);
        this.materialData = materialData;
        this.nativeAd = nativeAd;
        // The report goes out only when material is present, carrying bidInfo from the base class
        // and the price from the JD extra data.
        if (this.materialData != null) {
            JdSdkManager.sendReport(bidInfo, nativeAd.getJADExtra().getPrice(), JdSdkManager.toClientConfig(slotConfig));
        }
    }

    // Wraps the ad view into the native container; a container left from an earlier bind is reused.
    private AdContainerLayout attachContainer(View view, View mediaView, ViewGroup nativeContainer) {
        // Defaults for a fresh bind: a new wrapper plus match-width, wrap-height params, which are
        // replaced below when the view already has a parent.
        AdContainerLayout adContainer = new AdContainerLayout(meta.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(-1, -1);
        ViewGroup mediaParent = null;
        ViewGroup parent;
        int index = -1;
        ViewGroup previousContainer;
        // First case: the caller passed back the wrapper returned by an earlier bind, and its
        // tagged native container, if found, still holds the original view.
        if (view instanceof AdContainerLayout) {
            Logger.log(TAG, "A ");
            adContainer = (AdContainerLayout) view;
            previousContainer = (ViewGroup) view.findViewWithTag(containerTag);
            parent = null;
        } else if (view.getParent() == null) {
            parent = null;
            previousContainer = null;
        } else {
            // Third case: the view is attached, so its layout params are saved to be reused when
            // the wrapper takes its place.
            parent = (ViewGroup) view.getParent();
            Logger.log(TAG, "P =" + parent);
            layoutParams = view.getLayoutParams();
            // The parent is already a wrapper, so the view itself is taken as the earlier native
            // container.
            if (parent instanceof AdContainerLayout) {
                adContainer = (AdContainerLayout) parent;
                if (view instanceof ViewGroup) {
                    previousContainer = (ViewGroup) view;
                } else {
                    previousContainer = null;
                }
                parent = null;
            } else if (parent.getParent() instanceof AdContainerLayout) {
                Logger.log(TAG, "PA");
                adContainer = (AdContainerLayout) parent.getParent();
                previousContainer = parent;
                parent = null;
            } else {
                previousContainer = null;
            }
        }
        if (parent == null) {
            // The host view is pulled back out of the earlier container as its first child and the
            // wrapper is emptied, so the new native container replaces the old one instead of
            // nesting inside it.
            if (previousContainer != null) {
                view = previousContainer.getChildAt(0);
                Logger.log(TAG, "F A " + view);
                previousContainer.removeView(view);
                adContainer.removeAllViews();
            }
        } else {
            // The view leaves its host parent here. The new container goes back into that parent
            // at the view's former index, with the view's former layout params.
            index = parent.indexOfChild(view);
            parent.removeView(view);
        }
        // The host view fills the new native container, which in turn fills the wrapper, so the
        // wrapper's size follows the params the view had before.
        nativeContainer.addView(view, matchParams);
        nativeContainer.setTag(containerTag);
        adContainer.addView(nativeContainer, matchParams);
        // After reuse this is the first child of the earlier container, not necessarily the
        // argument that was passed in.
        this.viewRef = new WeakReference<>(view);
        // A media view gets its own wrapper, which goes back into the media view's former parent
        // at the same index with the same params and becomes containerRef; without one the outer
        // wrapper becomes containerRef. A media view with no parent is wrapped but not added
        // anywhere here.
        if (mediaView != null) {
            FrameLayout mediaLayout = new AdContainerLayout(mediaView.getContext());
            ViewGroup.LayoutParams mediaParams = new ViewGroup.LayoutParams(-1, -2);
            int mediaIndex = -1;
            if (mediaView.getParent() != null) {
                mediaParent = (ViewGroup) mediaView.getParent();
                mediaParams = mediaView.getLayoutParams();
                mediaIndex = mediaParent.indexOfChild(mediaView);
                mediaParent.removeView(mediaView);
            }
            mediaLayout.addView(mediaView, matchParams);
            if (mediaParent != null) {
                mediaParent.addView(mediaLayout, mediaIndex, mediaParams);
            }
            this.containerRef = new WeakReference<>(mediaLayout);
        } else {
            this.containerRef = new WeakReference<>(adContainer);
        }
        // trackRecord is bound to whichever container containerRef now holds; registerNativeView
        // and reportImpression later read the same reference.
        AdTracker.bindView((View) this.containerRef.get(), this.trackRecord);
        // Skipped when an earlier container was found, which is the case where the wrapper comes
        // from a previous bind.
        if (previousContainer == null) {
            adContainer.addOnAttachStateChangeListener(new ContainerAttachListener());
        }
        // Only the third case reaches this. For example, a view at index 2 of its parent is
        // removed and the wrapper is inserted at index 2 with the view's old params, so the host
        // layout keeps its order.
        if (parent != null) {
            Logger.log(TAG, "p add ");
            parent.addView(adContainer, index, layoutParams);
        }
        return adContainer;
    }

    /**
     * Stores the player for the playback methods and copies any VideoOptions from meta into a
     * PlayerConfig; without options the builder's defaults apply. The URL and the event listener
     * are set only for a non-empty video URL, so otherwise the player is configured but has no
     * source.
     */
    private void bindVideoView(VideoPlayerView videoPlayerView, VideoListener callback) {
        if (videoPlayerView != null) {
            this.videoView = videoPlayerView;
            VideoOptions adInfo = this.meta.videoOptions;
            PlayerConfig.Builder player = new PlayerConfig.Builder();
            if (adInfo != null) {
                player.setAutoPlayPolicy(adInfo.getAutoPlayPolicy());
                player.setAutoPlayMuted(adInfo.isAutoPlayMuted());
                player.setNeedCoverImage(adInfo.isNeedCoverImage());
                player.setNeedProgressBar(adInfo.isNeedProgressBar());
                player.setEnableDetailPage(adInfo.isEnableDetailPage());
            }
            videoPlayerView.setPlayerConfig(player.build());

            String videoUrl = this.materialData.getVideoUrl();
            if (!TextUtils.isEmpty(videoUrl)) {
                videoPlayerView.setVideoUrl(videoUrl);
                // Each media event is logged and forwarded one to one to the caller's
                // VideoListener; with a null callback it is only logged.
                videoPlayerView.setMediaListener(new MediaEvents.Listener() {
                    @Override
                    public void onMediaStart() {
                        Logger.log(JdNativeAd.TAG, "onMediaStart");
                        if (callback != null) {
                            callback.onVideoStart();
                        }
                    }

                    @Override
                    public void onMediaLoaded(int progress) {
                        Logger.log(JdNativeAd.TAG, "onMediaLoaded");
                        if (callback != null) {
                            callback.onVideoLoaded(progress);
                        }
                    }

                    @Override
                    public void onMediaError(MediaError err) {
                        Logger.log(JdNativeAd.TAG, " onMediaError err " + err.toString());
                        if (callback != null) {
                            // The player's error code and message are carried over unchanged into
                            // an AdError.
                            callback.onVideoError(new AdError(err.getCode(), err.getMessage()));
                        }
                    }

                    @Override
                    public void onMediaReady() {
                        Logger.log(JdNativeAd.TAG, "onMediaReady ");
                        if (callback != null) {
                            callback.onVideoReady();
                        }
                    }

                    @Override
                    public void onMediaCompleted() {
                        Logger.log(JdNativeAd.TAG, "onMediaCompleted ");
                        if (callback != null) {
                            callback.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onMediaLoading() {
                        Logger.log(JdNativeAd.TAG, "onMediaLoading");
                        if (callback != null) {
                            callback.onVideoLoading();
                        }
                    }

                    @Override
                    public void onMediaResume() {
                        Logger.log(JdNativeAd.TAG, "onMediaResume");
                        if (callback != null) {
                            callback.onVideoResume();
                        }
                    }

                    @Override
                    public void onMediaPause() {
                        Logger.log(JdNativeAd.TAG, "onMediaPause ");
                        if (callback != null) {
                            callback.onVideoPause();
                        }
                    }
                });
            }
        }
    }

    /**
     * Static bridge that the anonymous JD listener uses to reach the base class's onExposed with
     * the host's listener.
     */
    public static void notifyExposure(JdNativeAd aMUNative, FeedAd.InteractionListener adListener) {
        aMUNative.onExposed(adListener);
    }

    // Maps the JD media spec set type to the ad pattern type.
    private int mediaSpecToPattern() {
        // Spec set values 10003, 10004 and 10006 give 5, 10005 gives 6, 10007 and 10008 give 2,
        // and any other value gives 0; isVideoAd depends on the value 2.
        int specSetType = this.materialData.getMediaSpecSetType();
        switch (specSetType) {
            case 10003:
            case 10004:
            case 10006:
                return 5;
            case 10005:
                return 6;
            case 10007:
            case 10008:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Returns the wrapper from attachContainer, which already sits in the view's former parent
     * when the view had one. When mediaView is given, it replaces view as the exposure view and is
     * what containerRef tracks.
     */
    public View bindAdToContainer(@NonNull Context context, @NonNull View view, FrameLayout.LayoutParams layoutParams, List<View> list, View nonClickableView, View mediaView, @NonNull FeedAd.InteractionListener listener) {
        Logger.log(JdNativeAd.TAG, "enter " + view);
        // A null click list is replaced by a new list, while a caller's list is changed in place
        // when the exposure view is appended.
        List<View> clickViews = list == null ? new ArrayList<>() : list;
        View exposureView;
        if (mediaView != null) {
            exposureView = mediaView;
        } else {
            exposureView = view;
        }
        String tag = TAG;
        String message = clickViews.contains(exposureView) ? "ovov + true" : "ovov + false";
        Logger.log(tag, message);
        // In full-clickable slots the exposure view joins the click views, at most once, so a
        // click anywhere on it reaches the JD SDK.
        if (ViewUtils.isFullClickable(this.slotConfig) && !clickViews.contains(exposureView)) {
            Logger.log(JdNativeAd.TAG, "ovov ");
            clickViews.add(exposureView);
        }
        this.interactionListener = listener;
        // Each bind creates a new NativeAdContainer, which attachContainer either nests fresh or
        // swaps in for the one from an earlier bind.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
        AdContainerLayout container = this.attachContainer(view, mediaView, nativeAdContainer);
        // The Activity comes from the given context, then from the view's context, and only then
        // from ActivityResolver.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Context viewContext = view.getContext();
            if (viewContext instanceof Activity) {
                activity = (Activity) viewContext;
            }
        }
        if (activity == null) {
            activity = ActivityResolver.findActivity(context);
        }
        List<View> creativeViews = new ArrayList<>();
        View[] views;
        // The non-clickable view goes both to the JD SDK as a creative view and to AdTracker as an
        // extra tracked view; without one, both get empty collections.
        if (nonClickableView != null) {
            views = new View[]{nonClickableView};
            creativeViews.add(nonClickableView);
        } else {
            views = new View[0];
        }
        // containerRef was set by attachContainer above, and both calls here read it.
        this.registerNativeView(activity, nativeAdContainer, clickViews, creativeViews, this.containerRef, listener);
        this.reportImpression((View) this.containerRef.get(), views);
        return container;
    }

    @Override
    public View bindAdToView(@NonNull Context context, View container, FrameLayout.LayoutParams adSize, List<View> clickableViewList, View nonClickableViewList, @NonNull FeedAd.InteractionListener adListener) {
        return bindAdToContainer(context, container, adSize, clickableViewList, nonClickableViewList, null, adListener);
    }

    /**
     * Registers the container with JADNative, passing list as the clickable views and list2 as the
     * creative views; nothing is registered when either the JADNative or the container is null.
     */
    public void registerNativeView(Activity activity, NativeAdContainer nativeAdContainer, List<View> list, List<View> list2, WeakReference<AdContainerLayout> containerReference, FeedAd.InteractionListener listener) {
        JADNative nativeAd = this.nativeAd;
        if (nativeAd != null && nativeAdContainer != null) {
            nativeAd.registerNativeView(activity, nativeAdContainer, list, list2, new JADNativeInteractionListener() {
                @Override
                public void onClose(View view) {
                }

                @Override
                public void onExposure() {
                    Logger.log(JdNativeAd.TAG, "onADExposed ");
                    new HashMap<>();
                    JdNativeAd.this.exposureTime = System.currentTimeMillis();
                    AdTracker.updateState(JdNativeAd.this.trackRecord, true, true);
                    JdNativeAd.notifyExposure(JdNativeAd.this, listener);
                }

                @Override
                public void onClick(View view) {
                    Logger.log(JdNativeAd.TAG, "onADClicked");
                    JdNativeAd.this.clickCount += 1;
                    ClickReport report = new ClickReport(JdNativeAd.this.meta, JdNativeAd.this.slotConfig);
                    ClickReport clickReport = report.withEvent(ClickReport.Event.CLICK, JdNativeAd.this.extras);
                    AdSlotConfig aMUConfigSlot = JdNativeAd.this.slotConfig;
                    WeakReference aMUAdContainer = containerReference;
                    AdContainerLayout adContainer = aMUAdContainer == null ? null : (AdContainerLayout) aMUAdContainer.get();
                    boolean handled = clickReport.handleClick(aMUConfigSlot, adContainer, JdNativeAd.this.exposureTime, JdNativeAd.this.trackRecord);
                    report.send();
                    AdTracker.updateState(JdNativeAd.this.trackRecord, false, true);
                    if (handled) {
                        listener.onAdClicked();
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        this.nativeAd.destroy();
        if (this.videoView != null) {
            this.videoView.stop();
            this.videoView = null;
        }
    }

    @Override
    public int getVideoDuration() {
        return this.materialData.getVideoDuration();
    }

    @Override
    public int getAdPatternType() {
        return this.mediaSpecToPattern();
    }

    @Override
    public double getAppPrice() {
        // Same JD extra price that the constructor reports.
        return this.nativeAd.getJADExtra().getPrice();
    }

    @Override
    public String getDesc() {
        return this.materialData.getDescription();
    }

    @Override
    public String getIconUrl() {
        // The icon URL is not taken from the material, so this is always empty.
        return "";
    }

    @Override
    public String getImageUrl() {
        // First image URL, or an empty string when the list is null or empty.
        List<String> list = this.getImageUrlList();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return "";
    }

    @Override
    public List<String> getImageUrlList() {
        return this.materialData.getImageUrls();
    }

    @Override
    public int getPictureHeight() {
        return this.materialData.getImageHeight();
    }

    @Override
    public int getPictureWidth() {
        return this.materialData.getImageWidth();
    }

    @Override
    public String getTitle() {
        return this.materialData.getTitle();
    }

    @Override
    public boolean isVideoAd() {
        // Needs both the value 2 from mediaSpecToPattern and a non-empty video URL; value 2
        // without a URL gives false.
        return 2 == this.mediaSpecToPattern() && !TextUtils.isEmpty(this.materialData.getVideoUrl());
    }

    @Override
    public void pauseVideo() {
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    @Override
    public void resume() {
        // Only resumes the video, so with no bound player it does nothing.
        this.resumeVideo();
    }

    public void reportImpression(View view, View[] viewArray) {
        // Registers the tracked container, the extra views and both weak view references under
        // meta.trackingKey as an information-flow source, then records the slot's source and slot
        // ids.
        AdTracker.registerViews(this.meta.trackingKey, this.trackRecord, AdSourceType.INFORMATION_FLOW, view, viewArray, this.viewRef, this.layoutRef);
        AdTracker.setSlotInfo(this.meta.trackingKey, this.slotConfig.getSourceId(), this.slotConfig.getSlotId());
        byte[] extraBytes = this.meta.extraData.toBytes();
        // Extra data is attached only when toBytes returns non-null.
        if (extraBytes != null) {
            AdTracker.setExtraData(this.meta.trackingKey, extraBytes);
        }
    }

    @Override
    public void resumeVideo() {
        if (this.videoView != null) {
            this.videoView.resume();
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if (this.videoView != null) {
            this.videoView.setMute(mute);
        }
    }

    @Override
    public void bindMediaView(@NonNull ViewGroup parentLayout, VideoListener callback) {
        Logger.log(TAG, "ENTER");
        // Reuses a player tagged videoTag in the layout or adds a new full-size one, so repeated
        // calls keep a single player.
        if (parentLayout != null) {
            VideoPlayerView videoView = (VideoPlayerView) parentLayout.findViewWithTag(videoTag);
            if (videoView == null) {
                videoView = new VideoPlayerView(parentLayout.getContext());
                videoView.setTag(videoTag);
                parentLayout.addView(videoView, new ViewGroup.LayoutParams(-1, -1));
            }
            this.bindVideoView(videoView, callback);
        }
    }

    @Override
    public void startVideo() {
        if (this.videoView != null) {
            this.videoView.start();
        }
    }

    @Override
    public void stopVideo() {
        if (this.videoView != null) {
            this.videoView.stop();
        }
    }

}
