/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the standard video controller used by the
 * player and the feed; the behaviour is GestureVideoController's.
 */
package com.cyvenor.ssp.feed.control;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvenor.ssp.control.GestureVideoController;

public class StandardVideoController extends GestureVideoController {

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
