/*
 * Hosts an MgtvVideoView inside an orientation container and drives ad playback through it. While
 * `binding` is true, playback controls reach the view, and player events go to a PlaybackCallback,
 * the two ControlOverlays and, when vastAd is set, the AdReporter. initVideoView creates or reuses
 * the view, applies volume, installs listeners and attaches the view. release2 undoes this: it
 * detaches listeners and the view, drops the callback and clears binding. restartPlayback reloads
 * the callback's video path, rebuilding the view first in shared-player mode.
 */
package com.renvivel.media;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import com.hunantv.media.report.ReportParams;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;
import com.renvivel.viewgroup.dynamicview.ScreenOrientationContainer;
import com.teltenix.model.VASTAd;

import adsdk.player.playback.ControlOverlay;
import adsdk.player.playback.PlayerHost;
import adsdk.player.playback.VideoViewFactory;
import app.common.util.ActivityUtil;
import app.common.util.ViewUtils;
import adsdk.report.tracking.ReportContext;
import adsdk.report.tracking.event.AdReporter;

public class BinderPlayer extends ScreenOrientationContainer implements VideoViewFactory.PlayerControl, PlayerHost {

    /**
     * Receiver of playback events; getVideoPath is queried on every restart to reload the source.
     */
    public interface PlaybackCallback {
        void onMuteChanged(boolean muted);

        void onSuspend();

        void onStart2();

        void onComplete();

        void onStop();

        void onFirstFrame();

        String getVideoPath();

        void onDetach();

        void onRestart();

        void onPlayError();
    }

    private Handler handler;
    public MgtvVideoView videoView;
    public ControlOverlay mainOverlay;
    public ControlOverlay endOverlay;
    public PlaybackCallback callback;
    private ReportContext reportContext;
    private AdReporter reporter;
    private boolean incentiveVideo;
    private boolean useSharedPlayer;
    public boolean muted;
    public VASTAd vastAd;
    public boolean binding;
    /**
     * When true, getDuration returns cachedDuration instead of asking the view; cancelPendingWork
     * resets it.
     */
    private boolean durationKnown;
    public long cachedDuration;

    protected BinderPlayer(Context context) {
        super(context);
    }

    /**
     * Runs at the end of release2: resets the duration flag and removes any queued handler
     * messages with what code 20.
     */
    private void cancelPendingWork() {
        durationKnown = false;
        if (handler != null) {
            handler.removeMessages(20);
        }
    }

    @Override
    public void notifyStart() {
        if (callback != null) {
            callback.onStart2();
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    /**
     * Stopping goes through the full release, so callbacks and listeners are detached, not just
     * the view halted.
     */
    @Override
    public void stop() {
        release2();
    }

    @Override
    public boolean isPlaying() {
        // Reports false once unbound, even if the view itself is still playing.
        return binding && videoView != null && videoView.isPlaying();
    }

    /**
     * Only acts while bound; the callback sees onStop before onRestart, so a restart looks like a
     * stop followed by a new start.
     */
    @Override
    public void restartPlayback() {
        if (binding) {
            if (mainOverlay != null) {
                mainOverlay.onResume();
            }
            if (callback != null) {
                callback.onStop();
                callback.onRestart();
            }
            if (endOverlay != null) {
                endOverlay.release();
            }
            // A shared player yields a fresh view that is added to this container, so both
            // overlays are removed and added again after it, keeping them later in child order and
            // drawn above the video.
            if (useSharedPlayer) {
                initVideoView(getContext());
                if (mainOverlay != null) {
                    ViewUtils.removeView(this, mainOverlay.getControlView());
                    ViewUtils.addViewWithParams(this, mainOverlay.getControlView(),
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                if (endOverlay != null) {
                    ViewUtils.removeView(this, endOverlay.getControlView());
                    ViewUtils.addViewWithParams(this, endOverlay.getControlView(),
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                    endOverlay.release();
                }
                if(callback != null){
                    videoView.setVideoPath(callback.getVideoPath());
                    videoView.start();
                }
            } else {
                // The non-shared path reuses the existing view, stopping it before loading the
                // path again.
                videoView.stop();
                videoView.setVideoPath(callback.getVideoPath());
                videoView.start();
            }
        }
    }

    public boolean getBinding() {
        return binding;
    }

    /**
     * Returns 0 when unbound or when there is no view.
     */
    public long getCurrentPosition() {
        return binding && videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * Unlike getCurrentPosition, this ignores binding: a cached value wins, then the live view
     * duration, then 0.
     */
    public long getDuration() {
        if (durationKnown) {
            return cachedDuration;
        } else if (videoView != null) {
            return videoView.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void suspend() {
        if (callback != null) {
            callback.onSuspend();
        }
    }

    /**
     * Leaving the window releases playback, so a detached container keeps no callback or
     * listeners.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release2();
    }

    @Override
    public void pause() {
        if (binding && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void resume() {
        // While bound, a host activity that ActivityUtil reports as not alive blocks resuming.
        if (binding && !ActivityUtil.isAlive(getContext())) {
            return;
        }
        if (binding && videoView != null) {
            videoView.start();
        }
    }

    public void setIncentiveVideo(boolean incentiveVideo) {
        this.incentiveVideo = incentiveVideo;
    }

    @UiThread
    public void release2() {
        if (binding) {
            if (callback != null) {
                callback.onStop();
            }
            if (videoView != null) {
                videoView.pause();
            }
            if (endOverlay != null) {
                endOverlay.release();
            }
            updateListeners(true);
            if (callback != null) {
                callback.onDetach();
                callback = null;
            }
            binding = false;
            cancelPendingWork();
        }
    }

    public void setMediaControlVisibility(int visibility) {
        if (mainOverlay != null) {
            ViewUtils.setViewVisibility(mainOverlay.getControlView(), visibility);
        }
    }

    public void setTimeOut(int second) {
        if (videoView != null) {
            videoView.setBufferTimeout(second);
        }
    }

    /**
     * Writes to the view without checking binding or null, so the view must exist; muted maps to
     * 0,0 and unmuted to full volume 1,1.
     */
    public void applyVolume() {
        if (muted) {
            videoView.setVolume(0f, 0f);
        } else {
            videoView.setVolume(1f, 1f);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Mute state follows the left channel only: setVolume(0f, 0.5f) marks the player muted.
        // Calls made while unbound change nothing, not even `muted`.
        if (binding && videoView != null) {
            if (leftVolume != 0f) {
                //有声音,就设为非静音
                this.muted = false;
                if (callback != null) {
                    callback.onMuteChanged(false);
                }
            } else {
                //无声音,就设为静音
                this.muted = true;
                if (callback != null) {
                    callback.onMuteChanged(true);
                }
            }
            videoView.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Shared mode asks the factory for a new view on each call, passing this as its PlayerControl.
     * Otherwise a view is built once and reused. Aspect ratio 1 is skipped for incentive videos.
     */
    private void initVideoView(Context context) {
        if (useSharedPlayer) {
            videoView = VideoViewFactory.getInstance().createVideoView(context, this);
        } else {
            if (videoView == null) {
                videoView = new MgtvVideoView(context, 1, true, false);
            }
        }
        if (!incentiveVideo) {
            videoView.setAspectRatio(1);
        }
        videoView.setReportParams(new ReportParams().setVideoType(ReportParams.VideoType.AD_PRE));
        applyVolume();
        updateListeners(false);
        // An Android view can have only one parent, so it is removed from any previous parent
        // before being added here.
        if (videoView.getParent() != null) {
            ViewUtils.removeView((ViewGroup) videoView.getParent(), videoView);
        }
        ViewUtils.addView(this, videoView);
    }

    /**
     * With clear=true, all five listeners are detached and the view is removed from its parent;
     * clear=false needs a non-null videoView.
     */
    private void updateListeners(boolean clear) {
        if (clear) {
            if (videoView != null) {
                videoView.setOnStartListener(null);
                videoView.setOnInfoListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView.setOnPauseListener(null);
                ViewUtils.removeView((ViewGroup) videoView.getParent(), videoView);
            }
        } else {
            videoView.setOnStartListener(new IVideoView.OnStartListener() {
                @Override
                public void onStart() {

                }
            });
            videoView.setOnInfoListener(new IVideoView.OnInfoListener() {
                @Override
                public boolean onInfo(int what, int extra) {
                    // 900: first frame rendered
                    if (what == 900) {
                        if (callback != null) {
                            callback.onFirstFrame();
                        }
                        // Start and zero-progress reports are sent only when a vastAd is set.
                        if (vastAd != null) {
                            reporter.reportStart(vastAd, reportContext);
                            //上报0帧
                            reporter.reportProgress(vastAd, 4, 0, false);
                        }
                    }
                    return false;
                }
            });
            videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
                @Override
                public boolean onError(int what, int extra) {
                    if (vastAd != null) {
                        // Codes are concatenated with no separator: what=1, extra=-5 gives
                        // "error=1errormsg=-5".
                        reporter.reportError(vastAd, "error=" + what + "errormsg=" + extra, 4, 0);
                    }
                    if (callback != null) {
                        callback.onPlayError();
                    }
                    return false;
                }
            });
            videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
                @Override
                public void onCompletion(int nettype, int count) {
                    // Every completion effect is gated on the callback, so after release2 no end
                    // overlay, report or onComplete fires.
                    if (callback != null) {
                        if (endOverlay != null) {
                            endOverlay.onEnd();
                        }
                        if (vastAd != null) {
                            reporter.reportComplete(vastAd, reportContext);
                        }
                        callback.onComplete();
                    }
                }
            });
            videoView.setOnPauseListener(new IVideoView.OnPauseListener() {
                @Override
                public void onPause() {
                    // A pause reaches the main overlay only while a callback is set.
                    if (callback != null) {
                        if (mainOverlay != null) {
                            mainOverlay.onPause();
                        }
                    }
                }
            });
        }
    }
}
