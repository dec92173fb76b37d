/*
 * Stand-in for the SSP vendor's media SDK (com.hunantv.media): a video view that plays a path or
 * URL with android.media.MediaPlayer onto a TextureView, and reports prepared / start / pause /
 * info / error / completion to its listeners on the main thread. Info 900 means the first frame
 * was rendered. setAspectRatio(1) fits the video inside the view keeping its shape; any other value
 * stretches it over the view. setBufferTimeout takes seconds: buffering longer than that is
 * reported as an error.
 */
package com.hunantv.media.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.hunantv.media.report.ReportParams;

public class MgtvVideoView extends FrameLayout implements IVideoView, TextureView.SurfaceTextureListener {
    private static final int INFO_FIRST_FRAME = 900;
    private static final int ERROR_OPEN = 1;
    private static final int ERROR_BUFFER_TIMEOUT = 2;

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    private boolean targetPlaying;
    private boolean rendered;
    private int aspectRatio;
    private int bufferTimeoutSeconds;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float speed = 1f;
    private int bufferPercentage;
    private int completions;
    private int frameClockMs;
    private ReportParams reportParams;

    private OnPreparedListener onPreparedListener;
    private OnStartListener onStartListener;
    private OnPauseListener onPauseListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnFrameListener onFrameListener;
    private OnAVPlayListener onAVPlayListener;

    private final Runnable bufferTimeout = new Runnable() {
        @Override
        public void run() {
            dispatchError(ERROR_BUFFER_TIMEOUT, bufferTimeoutSeconds);
        }
    };

    public MgtvVideoView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The extra arguments choose vendor decoder options; the stand-in has one decoder and ignores them. */
    public MgtvVideoView(Context context, int playerType, boolean option1, boolean option2) {
        this(context);
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (path == null || path.isEmpty()) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (m != player) {
                    return;
                }
                prepared = true;
                m.setVolume(leftVolume, rightVolume);
                applySpeed();
                applyRenderSize();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (targetPlaying) {
                    startPlayer();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (m != player) {
                    return;
                }
                targetPlaying = false;
                completions++;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(0, completions);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (m == player) {
                    dispatchError(what, extra);
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                if (m != player) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    rendered = true;
                    what = INFO_FIRST_FRAME;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && bufferTimeoutSeconds > 0) {
                    handler.postDelayed(bufferTimeout, bufferTimeoutSeconds * 1000L);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    handler.removeCallbacks(bufferTimeout);
                }
                return onInfoListener != null && onInfoListener.onInfo(what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                bufferPercentage = percent;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                applyRenderSize();
            }
        });
        try {
            mp.setDataSource(path);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == player) {
                        dispatchError(ERROR_OPEN, 0);
                    }
                }
            });
        }
    }

    private void dispatchError(int what, int extra) {
        handler.removeCallbacks(bufferTimeout);
        targetPlaying = false;
        if (onErrorListener != null) {
            onErrorListener.onError(what, extra);
        }
    }

    private void startPlayer() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            if (onStartListener != null) {
                onStartListener.onStart();
            }
        }
    }

    public void start() {
        targetPlaying = true;
        if (player == null && path != null) {
            openVideo();
        } else {
            startPlayer();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            if (onPauseListener != null) {
                onPauseListener.onPause();
            }
        }
    }

    /** Stops playback; a later start or setVideoPath opens the video again. */
    public void stop() {
        targetPlaying = false;
        releasePlayer();
    }

    public void release() {
        targetPlaying = false;
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(bufferTimeout);
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.reset();
            } catch (Exception ignored) {
                // already unusable
            }
            mp.release();
        }
        prepared = false;
        rendered = false;
        bufferPercentage = 0;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    /** Used by the SSP PlayerCore and feed view stand-ins. */
    public void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void setBufferTimeout(int seconds) {
        bufferTimeoutSeconds = seconds;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        applyRenderSize();
    }

    public void setReportParams(ReportParams reportParams) {
        this.reportParams = reportParams;
    }

    /** Playback speed; used by the SSP PlayerCore stand-in. */
    public void setPlaySpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    /** Buffered share of the media, 0..100; used by the SSP PlayerCore stand-in. */
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    private void applySpeed() {
        if (player != null && prepared) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                boolean playing = player.isPlaying();
                player.setPlaybackParams(params.setSpeed(speed));
                if (!playing && player.isPlaying()) {
                    // setting a speed starts a paused player
                    player.pause();
                }
            } catch (Exception ignored) {
                // the media does not allow a speed change
            }
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnStartListener(OnStartListener l) {
        onStartListener = l;
    }

    public void setOnPauseListener(OnPauseListener l) {
        onPauseListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    @Override
    public void setVideoFrameClockNotifyMs(int ms) {
        frameClockMs = ms;
    }

    @Override
    public boolean isRendered() {
        return rendered;
    }

    @Override
    public View getRenderView() {
        return textureView;
    }

    @Override
    public void setOnFrameListener(OnFrameListener listener) {
        onFrameListener = listener;
    }

    @Override
    public void setOnAVPlayListener(OnAVPlayListener listener) {
        onAVPlayListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyRenderSize();
    }

    /** Sizes the TextureView: fitted inside the view for aspect ratio 1, otherwise the whole view. */
    private void applyRenderSize() {
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        int w = getWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        int newW = LayoutParams.MATCH_PARENT;
        int newH = LayoutParams.MATCH_PARENT;
        if (aspectRatio == 1 && vw > 0 && vh > 0 && w > 0 && h > 0) {
            if ((long) vw * h > (long) w * vh) {
                newW = w;
                newH = (int) ((long) w * vh / vw);
            } else {
                newH = h;
                newW = (int) ((long) h * vw / vh);
            }
        }
        if (lp.width != newW || lp.height != newH) {
            lp.width = newW;
            lp.height = newH;
            lp.gravity = Gravity.CENTER;
            textureView.setLayoutParams(lp);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture st) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture st) {
    }
}
