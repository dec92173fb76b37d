/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the vendor player. The vendor resolves a video
 * id to its stream; this stand-in plays the replacement backend's stream for it instead,
 * baseUrl + "media/<videoId>/index.m3u8" (baseUrl from system property "qkvideo.baseUrl", default
 * http://127.0.0.1:8910/), through a MgtvVideoView. prepare fails (OnErrorListener) when the
 * MediaInfo has no video id or no content id. The controller given to setVideoController lies over
 * the video and hears the play states listed in control.b; full screen moves the display view into
 * the activity's content view (landscape when orientation changes are allowed). The stand-in
 * serves one stream, listed as definition 2.
 */
package com.cyvenor.ssp.play;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvenor.ssp.control.GestureVideoController;
import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.play.playsdk.PlayListener;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerCore {
    private static final int DEFINITION = 2;

    private Context context;
    private FrameLayout container;
    private MgtvVideoView videoView;
    private GestureVideoController controller;
    private final VideoInfo videoInfo = new VideoInfo();
    private final Map<Integer, Integer> properties = new HashMap<>();

    private PlayListener.OnVideoPreparedListener preparedListener;
    private PlayListener.OnVideoStartPlayingListener startPlayingListener;
    private PlayListener.OnVideoPausedListener pausedListener;
    private PlayListener.OnVideoCompleteListener completeListener;
    private PlayListener.OnErrorListener errorListener;

    private int playState;
    private boolean firstStartDone;
    private boolean pausedByUser;
    private boolean playingBeforeStop;
    private boolean inBackground;
    private boolean requestPauseAd;
    private boolean supportChangeOrientation;
    private boolean fullScreen;
    private float playSpeed = 1f;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    /** Makes the display view; answers "0" when ready. */
    public String init(Context context) {
        if (context == null) {
            return "-1";
        }
        this.context = context;
        if (container == null) {
            container = new FrameLayout(context);
            container.setBackgroundColor(Color.BLACK);
            videoView = new MgtvVideoView(context);
            container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            hookVideoView();
        }
        return "0";
    }

    private void hookVideoView() {
        videoView.setOnPreparedListener(new IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoInfo.videoDuration = videoView.getDuration();
                setPlayState(3);
                if (preparedListener != null) {
                    preparedListener.onVideoPrepared();
                }
            }
        });
        videoView.setOnStartListener(new IVideoView.OnStartListener() {
            @Override
            public void onStart() {
                boolean first = !firstStartDone;
                firstStartDone = true;
                if (first) {
                    setPlayState(18);
                }
                setPlayState(8);
                if (startPlayingListener != null) {
                    startPlayingListener.onVideoStartPlaying(first);
                }
            }
        });
        videoView.setOnPauseListener(new IVideoView.OnPauseListener() {
            @Override
            public void onPause() {
                setPlayState(9);
                if (pausedListener != null) {
                    pausedListener.OnVideoPaused();
                }
            }
        });
        videoView.setOnInfoListener(new IVideoView.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(7);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(videoView.isPlaying() ? 8 : 9);
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                fail("playback error what=" + what + " extra=" + extra);
                return true;
            }
        });
        videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(int what, int extra) {
                setPlayState(5);
                if (completeListener != null) {
                    completeListener.onVideoComplete();
                }
            }
        });
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    private void fail(String message) {
        setPlayState(4);
        if (errorListener != null) {
            errorListener.onError(message);
        }
    }

    private static String baseUrl() {
        String url = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        return url.endsWith("/") ? url : url + "/";
    }

    public View getDisplayView() {
        return container;
    }

    public void setVideoController(GestureVideoController videoController) {
        if (container == null) {
            return;
        }
        if (controller != null && controller.getParent() == container) {
            container.removeView(controller);
        }
        controller = videoController;
        if (controller == null) {
            return;
        }
        if (controller.getParent() instanceof ViewGroup) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        container.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.setControlWrapper(new a(this, controller));
        controller.setPlayerState(fullScreen ? 11 : 10);
        controller.setPlayState(playState);
    }

    public void setAspectRatio(int aspectRatio) {
        if (videoView != null) {
            videoView.setAspectRatio(aspectRatio);
        }
    }

    /** Whether the vendor would show its pause ad; the stand-in has none to show. */
    public void setRequestPauseAd(boolean request) {
        requestPauseAd = request;
    }

    public void setSupportChangeOrientation(boolean support) {
        supportChangeOrientation = support;
    }

    public void setOnVideoPreparedListener(PlayListener.OnVideoPreparedListener l) {
        preparedListener = l;
    }

    public void setOnVideoStartPlayingListener(PlayListener.OnVideoStartPlayingListener l) {
        startPlayingListener = l;
    }

    public void setOnVideoPausedListener(PlayListener.OnVideoPausedListener l) {
        pausedListener = l;
    }

    public void setOnVideoCompleteListener(PlayListener.OnVideoCompleteListener l) {
        completeListener = l;
    }

    public void setOnErrorListener(PlayListener.OnErrorListener l) {
        errorListener = l;
    }

    public void prepare(Context ctx, MediaInfo mediaInfo, String extra) {
        if (container == null && !"0".equals(init(ctx))) {
            return;
        }
        firstStartDone = false;
        pausedByUser = false;
        setPlayState(0);
        if (mediaInfo == null || mediaInfo.videoId == null || mediaInfo.videoId.isEmpty()) {
            fail("video id is empty");
            return;
        }
        if (mediaInfo.contentId == null || mediaInfo.contentId.isEmpty()) {
            fail("content id is empty");
            return;
        }
        videoInfo.videoId = mediaInfo.videoId;
        videoInfo.videoDuration = 0;
        videoInfo.curDefinition = DEFINITION;
        setPlayState(2);
        videoView.setVideoPath(baseUrl() + "media/" + Uri.encode(mediaInfo.videoId) + "/index.m3u8");
        videoView.start();
    }

    /** Used by the control wrapper to resume. */
    public void start() {
        pausedByUser = false;
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pause() {
        pausedByUser = true;
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void seekTo(int position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    /** Used by the control wrapper. */
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /** Used by the control wrapper. */
    public int getBufferedPercentage() {
        return videoView == null ? 0 : videoView.getBufferPercentage();
    }

    public long getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public int getVideoDuration() {
        return videoView == null ? 0 : videoView.getDuration();
    }

    public VideoInfo getCurrentVideoInfo() {
        return videoInfo;
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        if (videoView != null) {
            videoView.setPlaySpeed(speed);
        }
    }

    public void switchResolution(int definition) {
        if (videoInfo.allDefinitions.contains(definition)) {
            videoInfo.curDefinition = definition;
        }
    }

    public int getCurrentResolution() {
        return videoInfo.curDefinition;
    }

    /** Vendor tuning keys; the stand-in keeps them. */
    public void setProperties(int key, int value) {
        properties.put(key, value);
    }

    public boolean getIsPausedByUser() {
        return pausedByUser;
    }

    /** The activity stops: playback pauses and resumes on onActivityStart(true). */
    public void onActivityStop() {
        playingBeforeStop = isPlaying();
        if (playingBeforeStop) {
            videoView.pause();
        }
    }

    public void onActivityStart(boolean resume) {
        if (resume && playingBeforeStop && !pausedByUser && videoView != null) {
            videoView.start();
        }
        playingBeforeStop = false;
    }

    public void gotoBackground() {
        inBackground = true;
    }

    public void backToFront() {
        inBackground = false;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void switchFullScreenV2(boolean full) {
        if (full == fullScreen || container == null) {
            return;
        }
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return;
        }
        if (full) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            normalParent = (ViewGroup) container.getParent();
            if (normalParent != null) {
                normalIndex = normalParent.indexOfChild(container);
                normalParams = container.getLayoutParams();
                normalParent.removeView(container);
            }
            content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (supportChangeOrientation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            if (normalParent != null) {
                normalParent.addView(container, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
            }
            if (supportChangeOrientation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        fullScreen = full;
        if (controller != null) {
            controller.setPlayerState(full ? 11 : 10);
        }
    }

    public void release() {
        if (fullScreen) {
            switchFullScreenV2(false);
        }
        if (videoView != null) {
            videoView.release();
        }
        setPlayState(0);
    }

    private static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** What PlayerCore.getCurrentVideoInfo answers. */
    public static class VideoInfo {
        public final List<Integer> allDefinitions = new ArrayList<>();
        String videoId;
        int videoDuration;
        int curDefinition = DEFINITION;

        VideoInfo() {
            allDefinitions.add(DEFINITION);
        }

        public int getCurDefinition() {
            return curDefinition;
        }

        public int getVideoDuration() {
            return videoDuration;
        }
    }
}
