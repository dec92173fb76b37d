/*
 * Shows the current episode's play link in a VideoPlayerWebView inside a child fragment. The
 * episode comes in through newInstance's arguments or through either setter. Every path ends in
 * loadEpisode, which waits until both the view and an episode with a link exist, so a setter
 * called before initData is picked up there. The lifecycle callbacks pause and resume the web
 * view, and onDestroyView tears it down.
 */
package com.cydarex.qkvideo.ui.video;

import android.os.Bundle;
import android.view.View;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;

/**
 * Player for web sources (H5 and M1905): the episode's play link opened as a page in the player
 * area.
 */
public class VideoPlayerWebFragment extends BaseChildFragment {

    /**
     * Bundle key for the serialized episode; newInstance writes it and initData reads it back.
     */
    private static final String ARG_EPISODE = "VideoPlayerWebFragment";

    private VideoPlayerWebView webView;
    private PlayEpisodesModel episode;

    public static VideoPlayerWebFragment newInstance(PlayEpisodesModel episode) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_EPISODE, episode);
        VideoPlayerWebFragment fragment = new VideoPlayerWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the episode of a newly chosen web source. */
    public void setPlayEpisode(PlayEpisodesModel episode) {
        this.episode = episode;
        loadEpisode();
    }

    /** Shows another episode of the current web source. */
    public void setEpisode(PlayEpisodesModel episode) {
        this.episode = episode;
        loadEpisode();
    }

    private void loadEpisode() {
        // The view is null before initData and after onDestroyView, so the episode is only stored
        // then. loadUrl2 also skips a link that is already shown, so calling both setters with the
        // same episode loads it once.
        if (webView != null && episode != null && episode.getPlayLink() != null) {
            webView.loadUrl2(episode.getPlayLink());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player_web;
    }

    @Override
    public void initData() {
        super.initData();
        // If the fragment has no view yet, webView stays null and nothing loads here.
        View root = getView();
        if (root != null) {
            webView = root.findViewById(R.id.video_web_view);
        }
        // An episode given through a setter before initData takes precedence over the one in the
        // arguments.
        if (episode == null && getArguments() != null) {
            episode = (PlayEpisodesModel) getArguments().getSerializable(ARG_EPISODE);
        }
        loadEpisode();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (webView != null) {
            if (hidden) {
                webView.onPause();
            } else {
                webView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment stays paused when resumed; onHiddenChanged resumes it once it is
        // shown.
        if (webView != null && !isHidden()) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Once webView is nulled, later setters and lifecycle calls do nothing until initData
            // finds a view again.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
