/*
 * Child fragment built through newInstance, which stores a PlaySourceModel in its arguments under
 * a fixed key; nothing in this class reads that model back.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.os.Bundle;

import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.PlaySourceModel;

public class VideoInfoInsFragment extends BaseChildFragment {
    /**
     * Key under which newInstance puts the model into the arguments bundle.
     */
    private static final String ARG_MODEL_KEY = "VideoInfoInsFragment";

    public static VideoInfoInsFragment newInstance(PlaySourceModel model) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODEL_KEY, model);
        VideoInfoInsFragment fragment = new VideoInfoInsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
