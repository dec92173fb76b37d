/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): base of the vendor's content views (the views
 * handed out as SspViewInterface are BaseViews).
 */
package com.cyvenor.ssp.viewcard;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseView extends FrameLayout {
    public BaseView(Context context) {
        super(context);
    }
}
