/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the plain feed / immersion view made by
 * MgtvSspPlayer. It plays the replacement backend's stream for the entrance's content id,
 * baseUrl + "media/<contentId>/index.m3u8" (baseUrl from system property "qkvideo.baseUrl", default
 * http://127.0.0.1:8910/), over and over; a tap pauses or resumes.
 */
package com.cyvenor.ssp;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvenor.ssp.auth.EntranceInfo;
import com.cyvenor.ssp.viewcard.BaseView;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;

final class SspFeedView extends BaseView implements SspViewInterface {
    private final MgtvVideoView videoView;
    private final TextView status;
    private final String url;
    private boolean started;
    private boolean visible = true;
    private boolean pausedByUser;

    SspFeedView(Context context, EntranceInfo info) {
        super(context);
        setBackgroundColor(Color.BLACK);
        String base = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        url = (base.endsWith("/") ? base : base + "/") + "media/" + Uri.encode(info.getContentId()) + "/index.m3u8";
        videoView = new MgtvVideoView(context);
        videoView.setAspectRatio(1);
        addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(int what, int extra) {
                if (started && visible && !pausedByUser) {
                    videoView.seekTo(0);
                    videoView.start();
                }
            }
        });
        videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                status.setText("内容暂时无法播放");
                return true;
            }
        });
        videoView.setOnStartListener(new IVideoView.OnStartListener() {
            @Override
            public void onStart() {
                status.setText("");
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!started) {
                    return;
                }
                if (videoView.isPlaying()) {
                    pausedByUser = true;
                    videoView.pause();
                } else {
                    pausedByUser = false;
                    videoView.start();
                }
            }
        });
    }

    @Override
    public void start() {
        started = true;
        pausedByUser = false;
        status.setText("");
        videoView.setVideoPath(url);
        if (visible) {
            videoView.start();
        }
    }

    @Override
    public void visibleChanged(boolean visible) {
        this.visible = visible;
        if (!started) {
            return;
        }
        if (visible && !pausedByUser) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    @Override
    public void onViewConfigChanged(Configuration newConfig) {
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (started) {
            videoView.pause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && visible && !pausedByUser) {
            videoView.start();
        }
    }
}
