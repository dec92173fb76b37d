package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the action button of a feed ad; it shows the
 * ad's action text.
 */
public class BDRefinedActButton extends TextView {

    public BDRefinedActButton(Context context) {
        super(context);
    }

    public BDRefinedActButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdData(NativeResponse response) {
        setText(response.getActButtonString());
    }
}
