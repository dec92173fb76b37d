package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * Controller of the full-page short-video feed. It has no views of its own: each page's
 * AVideoFullView is added as a component and handles taps, progress and the seek bar.
 */
public class AVideoFullController extends BaseVideoController {

    public AVideoFullController(@NonNull Context context) {
        super(context);
    }

    public AVideoFullController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoFullController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /** The feed plays on mobile data without asking; it has no warning view to ask with. */
    @Override
    public boolean showNetWarning() {
        return false;
    }
}
