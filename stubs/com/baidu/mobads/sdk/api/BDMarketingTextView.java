package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the title view of a feed ad. It shows the title
 * it is given, after an "广告" label while the label is visible.
 */
public class BDMarketingTextView extends TextView {

    private String title = "";
    private boolean labelVisible = true;

    public BDMarketingTextView(Context context) {
        super(context);
    }

    public BDMarketingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdData(NativeResponse response, String title) {
        this.title = title == null ? "" : title;
        show();
    }

    public void setLabelVisibility(int visibility) {
        this.labelVisible = visibility == View.VISIBLE;
        show();
    }

    public void setTextFontSizeSp(int sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setTextMaxLines(int lines) {
        setMaxLines(lines);
    }

    public void setTextFontColor(int color) {
        setTextColor(color);
    }

    private void show() {
        setText(labelVisible ? "广告 " + title : title);
    }
}
