/*
 * Binds the eight views of the VideoInfoDetailFragment layout to its public fields by resource ID
 * and clears them again on unbind. Each lookup through Utils.findRequiredViewAsType throws if the
 * ID is missing from the view or the view has another type. Renaming an ID or changing a widget
 * type in the layout therefore needs the matching type here changed too. unbind may run only once;
 * a second call throws IllegalStateException because target is already null.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class VideoInfoDetailFragment_ViewBinding implements Unbinder {
    private VideoInfoDetailFragment target;

    @UiThread
    public VideoInfoDetailFragment_ViewBinding(VideoInfoDetailFragment target, View source) {
        this.target = target;

        target.introTitle = Utils.findRequiredViewAsType(source, R.id.intro_title, "field 'introTitle'", TextView.class);
        target.introBtnClose = Utils.findRequiredViewAsType(source, R.id.intro_btn_close, "field 'introBtnClose'", LinearLayout.class);
        target.introYear = Utils.findRequiredViewAsType(source, R.id.intro_year, "field 'introYear'", TextView.class);
        target.introActor = Utils.findRequiredViewAsType(source, R.id.intro_actor, "field 'introActor'", TextView.class);
        target.introType = Utils.findRequiredViewAsType(source, R.id.intro_media_type, "field 'introType'", TextView.class);
        target.introScore = Utils.findRequiredViewAsType(source, R.id.intro_score, "field 'introScore'", TextView.class);
        target.introDirector = Utils.findRequiredViewAsType(source, R.id.intro_director, "field 'introDirector'", TextView.class);
        target.introDesc = Utils.findRequiredViewAsType(source, R.id.intro_desc, "field 'introDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoInfoDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference before clearing the fields makes any later unbind call fail at
        // the check above.
        this.target = null;

        target.introTitle = null;
        target.introBtnClose = null;
        target.introYear = null;
        target.introActor = null;
        target.introType = null;
        target.introScore = null;
        target.introDirector = null;
        target.introDesc = null;
    }
}
