/*
 * Shows a pre-roll incentive video ad over a container view and relays its progress to a
 * PreRollListener. Construction first runs media, placement and package policy checks; a failure
 * reports onNoAd and returns early, leaving the request and controller null so the null-guarded
 * public methods do nothing. Otherwise it builds the video view, the request and an orientation
 * container, and installs an event callback that maps engine events to listener calls. It then
 * asks AdEngine for a controller. Player events from the video view flow into that controller,
 * while the public methods pass host lifecycle calls on to it.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hunantv.media.report.ReportParams;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;
import com.renvivel.brower.CustomWebActivity;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.viewgroup.dynamicview.ScreenOrientationContainer;
import com.teltenix.R;
import com.teltenix.ads.api.AdConstants;
import com.teltenix.ads.api.AdEventCallback;
import com.teltenix.ads.api.AdEventCallback.EventType;
import com.teltenix.ads.api.AdPlayerEvent;
import com.teltenix.ads.api.AdWidgetInfoImp;
import com.teltenix.report.ConversionConstants;

import app.download.DownloadManager;
import app.common.util.DeviceUtils2;
import app.common.util.EcpmUtils;
import ads.sdk.engine.AdEngine;
import ads.sdk.engine.AdPolicy;
import sdk.core.common.VideoViewCallback;
import sdk.core.param.AdIdentity;
import ads.sdk.report.ConversionReporter;
import app.adx.AdContext;
import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import ads.video.request.AdsRequestImpl;
import app.ui.dialog.CommonDialog;

import java.lang.ref.WeakReference;

public class PreRollVideoAd {
    /**
     * Created in initAd before the request; release releases it and sets the field to null.
     */
    private MgtvVideoView videoView;
    private PreRollListener listener;
    /**
     * Weak, so this object does not keep the activity alive; get() can return null, which the
     * click branch checks.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Either the caller's container or the activity's content view; the engine reads its size
     * through the event callback.
     */
    private ViewGroup container;
    private AdsRequest adRequest;
    /**
     * Created last in initAd from AdEngine; stays null if any policy check failed.
     */
    private AdsEventListener controller;
    private ScreenOrientationContainer orientationContainer;

    /**
     * Default true; setAllowBack also copies this value into the request's muted flag.
     */
    private boolean allowBack = true;
    private boolean showControls;
    /**
     * Set only after initAd has run to the end, so setLandscapeMode and updateActivity can use
     * controller without null checks.
     */
    private boolean adStarted;

    /**
     * Captured once at construction; adjustVideoSize sizes the video against it, not against the
     * container.
     */
    private Point screenSize;

    public PreRollVideoAd(@NonNull Activity activity, @NonNull String mediaId, String pid, @NonNull PreRollListener listener, int mode, boolean canStart, int preStart) {
        // Passes null as the container, which makes initAd attach to the activity's content view.
        initAd(activity, null, mediaId, pid, listener, mode, canStart, preStart);
    }

    public PreRollVideoAd(@NonNull Activity activity, @NonNull ViewGroup attachContainer,
                          @NonNull String mediaId, String pid, @NonNull PreRollListener listener, int mode, boolean canStart, int preStart) {
        initAd(activity, attachContainer, mediaId, pid, listener, mode, canStart, preStart);
    }

    private void initAd(@NonNull final Activity activity, @NonNull final ViewGroup attachContainer, @NonNull String mediaId, String pid, @NonNull final PreRollListener listener, int mode, boolean canStart, int preStart) {
        SourceKitLogger.a("mgmiad", "PreRollVideoAd");
        activityRef = new WeakReference<>(activity);

        // Each of the three policy checks reports onNoAd through the parameter listener and
        // returns (codes 5008, 5007, 5006 in order); this.listener is still null at that point
        // because it is assigned later.
        if (!AdPolicy.getInstance().isMediaAllowed()) {
            SourceKitLogger.a("mgmiad", "ssp error");
            if (null != listener) {
                listener.onNoAd(new AdError2(5008, "媒体黑名单"));
            }
            return;
        }

        if (!AdPolicy.getInstance().isPidAllowed(pid)) {
            SourceKitLogger.a("mgmiad", "ssp pid error");
            if (null != listener) {
                listener.onNoAd(new AdError2(5007, "广告位黑名单"));
            }
            return;
        }

        // The activity's own package name is the value being validated.
        if (!AdPolicy.getInstance().isPackageValid(activityRef.get(), activityRef.get().getPackageName())) {
            SourceKitLogger.a("mgmiad", "package error");
            if (null != listener) {
                listener.onNoAd(new AdError2(5006, "包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }

        screenSize = DeviceUtils2.getScreenSize(activityRef.get());
        DeviceUtils2.ensurePortraitSize(screenSize);
        // Video listeners are attached inside createVideoView, before this.listener is assigned
        // below; onError null-checks the field, but onInfo does not.
        createVideoView(activityRef.get());
        adRequest = new AdsRequestImpl();
        this.listener = listener;

        adRequest.setMode(mode);
        AdIdentity vAdParamIdentity = new AdIdentity(mediaId, pid);
        adRequest.setAdParam(vAdParamIdentity);
        // If canStart is false, the request is created paused; setLandscapeMode later toggles the
        // same flag.
        if (canStart) {
            adRequest.setPaused(false);
        } else {
            adRequest.setPaused(true);
        }
        adRequest.setAdsType("ADS_TYPE_INCENTIVE_VIDEO");
        orientationContainer = new ScreenOrientationContainer(activityRef.get());
        orientationContainer.setOnScreenOrientationChangeListener(new ScreenOrientationContainer.OnOrientationChangeListener() {

            @Override
            public void onScreenOrientationChange(int orientation) {

            }
        });
        // Without a container, the overlay goes on the activity's content frame; in both branches
        // it fills its parent.
        if (attachContainer == null) {
            container = activityRef.get().findViewById(Window.ID_ANDROID_CONTENT);
            container.addView(orientationContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container = attachContainer;
            attachContainer.addView(orientationContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        adRequest.setAdsListener(new AdEventCallback() {
            @Override
            public int getContainerWidth() {
                return container.getWidth();
            }

            @Override
            public int getContainerHeight() {
                return container.getHeight();
            }

            @Override
            public void onAdEvent(EventType adEvent, @Nullable AdWidgetInfoImp adWidgetInfo) {
                // Several engine requests to start or resume the main content are all reported to
                // the host as onAdComplete.
                if (EventType.START_POSITIVE_REQUESTED.equals(adEvent)) {
                    listener.onAdComplete();
                } else if (EventType.PAUSE_POSITIVE_REQUESTED.equals(adEvent)) { //广告准备好了
                    listener.onAdPrepared();
                } else if (EventType.AD_REQUEST_FAIL.equals(adEvent)) {
                    // When no widget info is supplied, the error carries code -1 and a null
                    // message.
                    String msg = adWidgetInfo != null ? adWidgetInfo.getErrorMsg() : null;
                    int code = adWidgetInfo != null ? adWidgetInfo.getErrorCode() : -1;
                    listener.onNoAd(new AdError2(code, msg));
                } else if (EventType.VIP_START_POSITIVE_REQUESTED.equals(adEvent)) {
                    listener.onAdComplete();
                } else if (EventType.RESUME_POSITIVE_REQUESTED.equals(adEvent)) {
                    listener.onAdComplete();
                } else if (EventType.FULLSCREEN_REQUESTED.equals(adEvent)) {

                    // Fullscreen and halfscreen requests switch the overlay's orientation;
                    // BACK_BUTTON_REQUEST is received but ignored.
                    orientationContainer.setLandScape();
                } else if (EventType.HALFSCREEN_REQUESTED.equals(adEvent)) {
                    orientationContainer.setPortrait();
                } else if (EventType.BACK_BUTTON_REQUEST.equals(adEvent)) {
                } else if (EventType.PLAYER_PROGRESS_UPDATE.equals(adEvent)) {
                    if (null != adWidgetInfo) {
                        // Forwards the remaining ad duration, not elapsed time, and skips events
                        // that carry no widget info.
                        listener.onUpdateAdTime(adWidgetInfo.getAdDurationRemain());
                    }
                } else if (EventType.JUMP_SCHEMA.equals(adEvent) || EventType.JUMP_VIP.equals(adEvent) || EventType.JUMP_HARFSCREEN_SCHEMA.equals(adEvent) || EventType.LOAD_HARFSCREEN_SCHEMA.equals(adEvent)) {
                    // Navigation needs a live activity and widget info; onAdClick below is still
                    // called when either is missing.
                    if (activityRef.get() != null && adWidgetInfo != null) {
                        final AdWidgetInfoImp info = (AdWidgetInfoImp) adWidgetInfo;
                        // Download links go to DownloadManager, after a confirm dialog when the
                        // ad's away-app type is AWAY_APP_TYPE_YES and directly otherwise; any
                        // other click URL opens in the in-app web page.
                        if (EcpmUtils.isDownloadUrl(info.getClickUrl())) { //下载
                            if (null != info && info.getAwayAppType() == AdConstants.AWAY_APP_TYPE_YES) {
                                CommonDialog dialog = new CommonDialog(activityRef.get());
                                dialog.setTitleText(activityRef.get().getResources().getString(R.string.mgmi_confirm_download))
                                        .setLeftTextRes(R.string.mgmi_common_cancel)
                                        .setRightTextRes(R.string.mgmi_common_confim)
                                        .setOutsideCancelable(false).setListener(new CommonDialog.DialogListenerAdapter(dialog) {
                                    @Override
                                    public void onRightClick() {
                                        super.onRightClick();
                                        // Confirming starts the download with the ad's uuid and
                                        // click URL through the application context.
                                        DownloadManager.getInstance(AdContext.getContext()).startDownload(info.getUuid(), info.getClickUrl());
                                    }

                                    @Override
                                    public void onLeftClick() {
                                        // Cancelling records a user-cancelled-download conversion
                                        // for this ad's uuid instead of downloading.
                                        super.onLeftClick();
                                        //下载取消点击事件。
                                        ConversionReporter.getInstance().report(AdContext.getContext(), info.getUuid(), ConversionConstants.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                    }
                                });
                                dialog.showIfActive();
                            } else { //直接下载
                                DownloadManager.getInstance(AdContext.getContext()).startDownload(info.getUuid(), info.getClickUrl());
                            }
                        } else {
                            CustomWebActivity.openUrl(activityRef.get(), info.getClickUrl(),
                                    info.getUuid(), null);
                        }
                    }
                    listener.onAdClick();
                } else if (EventType.CLOSE_AD.equals(adEvent)) {
                    if (null != listener) {
                        listener.onAdClosed();
                    }
                }

            }

            @Override
            public boolean isFullScreen() {
                // Always reports not fullscreen to the engine, whatever orientation
                // orientationContainer is showing.
                return false;
            }
        });
        adRequest.setViewParent(container);
        // The engine drives playback only through this adapter's stop, pause, start and getView.
        adRequest.setPlayer(new VideoViewAdapter(videoView));
        adRequest.setDoublePlayer(null);
        controller = AdEngine.getInstance().createController(activityRef.get(), adRequest);
        // Reached only when all checks passed and the controller exists.
        adStarted = true;
    }

    /**
     * Null-checking bridge that exposes the video view to the engine; it keeps its own reference,
     * which release does not clear.
     */
    public static final class VideoViewAdapter implements VideoViewCallback {

        private MgtvVideoView videoView;

        public VideoViewAdapter(@NonNull MgtvVideoView view) {
            videoView = view;
        }

        @Override
        public void stop() {
            if (null != videoView) {
                videoView.stop();
            }
        }

        @Override
        public void pause() {
            if (null != videoView) {
                videoView.pause();
            }
        }

        @Override
        public void start() {
            if (null != videoView) {
                videoView.start();
            }
        }

        @Override
        public View getView() {
            return videoView;
        }

    }

    /**
     * Maps each video view callback to one AdPlayerEvent on the controller; controller is still
     * null when these are installed and is set later in initAd, hence the checks.
     */
    private void attachVideoListeners() {
        if (videoView != null) {
            videoView.setOnPreparedListener(new IVideoView.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    SourceKitLogger.a("mgadlog", "onPrepared");
                    // The view is resized before the controller learns the ad is prepared.
                    adjustVideoSize();
                    if (null != controller) {
                        controller.onPlayerEvent(AdPlayerEvent.AD_PREPARED, "");
                    }
                }
            });
            videoView.setOnPauseListener(new IVideoView.OnPauseListener() {
                @Override
                public void onPause() {
                    SourceKitLogger.a("mgadlog", "onPause");
                    if (null != controller) {
                        controller.onPlayerEvent(AdPlayerEvent.AD_ONPAUSE, "");
                    }
                }
            });
            videoView.setOnStartListener(new IVideoView.OnStartListener() {
                @Override
                public void onStart() {
                    SourceKitLogger.a("mgadlog", "onStart");
                    // Start is reported to the controller as AD_ONRESUME.
                    if (null != controller) {
                        controller.onPlayerEvent(AdPlayerEvent.AD_ONRESUME, "");
                    }
                }
            });
            videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
                @Override
                public boolean onError(int what, int extra) {
                    SourceKitLogger.a("mgadlog", "onError" + what + "e = " + extra);
                    if (null != controller) {
                        controller.onPlayerEvent(AdPlayerEvent.AD_PLAY_ERROR, "errmsg what=" + what + "extra=" + extra);
                    }
                    // Besides notifying the controller, the error also reaches the host as code
                    // 5003 carrying the player's what and extra values.
                    if (null != listener) {
                        listener.onAdError(new AdError2(5003, "what=" + what + " extra=" + extra));
                    }
                    return false;
                }
            });
            videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
                @Override
                public void onCompletion(int what, int extra) {
                    SourceKitLogger.a("mgadlog", "onCompletion" + what + "e = " + extra);
                    if (null != controller) {
                        // Completion goes only to the controller, not to the host listener.
                        controller.onPlayerEvent(AdPlayerEvent.AD_PLAY_END, "");
                    }
                }
            });
            videoView.setOnInfoListener(new IVideoView.OnInfoListener() {
                @Override
                public boolean onInfo(int what, int extra) {
                    SourceKitLogger.a("mgadlog", "onInfo = " + what + "e = " + extra);
                    // 900: first video frame rendered
                    if (what == 900) {
                        // The view was created invisible and is revealed here, so nothing shows
                        // before the first frame; the host gets onAdStart at the same moment.
                        videoView.setVisibility(View.VISIBLE);
                        listener.onAdStart();
                        if (null != controller) {
                            controller.onPlayerEvent(AdPlayerEvent.AD_PLAY_FIRST_FRAME, "");
                        }
                    }
                    return false;
                }
            });
        }

    }

    private void createVideoView(Context context) {
        videoView = new MgtvVideoView(context);
        videoView.setReportParams(new ReportParams()
                .setVideoSession(ReportParams.createSessionID(context))
                .setVideoType(ReportParams.VideoType.AD_BOOT));
        videoView.setBufferTimeout(1000);
        videoView.setAspectRatio(1);
        // Stays hidden until onInfo reports the first rendered frame.
        videoView.setVisibility(View.INVISIBLE);
        attachVideoListeners();
    }

    private void adjustVideoSize() {
        // Runs only when the request's autoPlay flag is set, which setSkippable controls.
        if (!adRequest.isAutoPlay()) return;
        int width = videoView.getVideoWidth();
        int height = videoView.getVideoHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Scales the video to cover the screen while keeping its aspect ratio. With a 1080x1920
        // screen, a 720x1600 video has ratio 2.22, above 1.78, so it becomes 1080x2400. A
        // 1920x1080 video has ratio 0.5625, so it gets height 1920 and width (int)(1920*1.778) =
        // 3413. Both are centered.
        if (height > 0 && width > 0) {
            float ratio = height / (float) width;
            int targetHeight = screenSize.y;
            int targetWidth = screenSize.x;

            params.gravity = Gravity.CENTER;
            float ratioSize = targetHeight / (float) targetWidth;

            if (ratio > ratioSize) {
                params.width = targetWidth;
                params.height = (int) (targetWidth * ratio);
            } else {
                params.height = targetHeight;
                params.width = (int) (targetHeight * (width / (float) height));
            }
            videoView.setLayoutParams(params);
        } else {
            // An unknown video size falls back to exactly the screen size.
            params.width = screenSize.x;
            params.height = screenSize.y;
            videoView.setLayoutParams(params);
        }
    }

    /**
     * Ends the ad through controller.onEnd; does nothing if construction stopped early.
     */
    public void stopAd() {
        if (null != controller) {
            controller.onEnd();
        }
    }

    public void pauseAd() {
        if (null != controller) {
            controller.onPause();
        }
    }

    public void playAd() {
        if (null != controller) {
            controller.onShow();
        }
    }

    public void resumeAd() {
        if (null != controller) {
            controller.onResume();
        }
    }

    /**
     * Destroys the controller first, then releases the player and drops the field's reference to
     * it.
     */
    public void release() {
        if (null != controller) {
            controller.onDestroy();
        }
        if (null != videoView) {
            videoView.release();
            videoView = null;
        }
    }

    /**
     * Returns the allowBack flag, default true; the isMuted query does not affect the result.
     */
    public boolean onBackPressed() {
        if (null != adRequest) {
            adRequest.isMuted();
        }
        return allowBack;
    }

    /**
     * Landscape unpauses the request and portrait pauses it, then the controller receives the
     * changed request through updateRequest.
     */
    public void setLandscapeMode(boolean isLandscape) {
        if (!adStarted) return;
        if (isLandscape) {
            adRequest.setPaused(false);
        } else {
            adRequest.setPaused(true);
        }
        controller.updateRequest(adRequest);
    }

    /**
     * Ends the ad for either value of hidden, exactly as stopAd does.
     */
    public void onHiddenChanged(boolean hidden) {
        if (null != controller) {
            controller.onEnd();
        }
    }

    /**
     * The same value also becomes the request's muted flag.
     */
    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
        if (null != adRequest) {
            adRequest.setMuted(allowBack);
        }
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    /**
     * Changes the request object only; unlike setLandscapeMode, no updateRequest call follows.
     */
    public void setAdPosition(int adPosition) {
        if (null != adRequest) {
            adRequest.setAdPosition(adPosition);
        }
    }

    /**
     * Maps to the request's autoPlay flag, which also decides whether adjustVideoSize resizes the
     * video.
     */
    public void setSkippable(boolean skippable) {
        if (null != adRequest) {
            adRequest.setAutoPlay(skippable);
        }
    }

    /**
     * Replaces the weak activity reference and tells both the orientation container and the
     * controller; later click handling in the event callback then uses the new activity.
     */
    public void updateActivity(Activity activity) {
        if (!adStarted) return;
        activityRef = new WeakReference<>(activity);
        orientationContainer.setCurentActivity(activity);
        controller.onActivityChanged();
    }

}
