// Stand-in for XPopup (com.lxj.xpopup.core.AttachPopupView): a popup whose content hangs below the
// view given to XPopup.Builder.atView (above it when there is no room below), lined up with its
// left edge and kept inside the window; without such a view it is centred.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    void placeImplView(FrameLayout.LayoutParams params) {
        params.gravity = popupInfo.atView == null ? Gravity.CENTER : Gravity.TOP | Gravity.START;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo.atView;
        if (anchor == null || implView == null) {
            return;
        }
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationOnScreen(own);
        anchor.getLocationOnScreen(at);
        int anchorLeft = at[0] - own[0];
        int anchorTop = at[1] - own[1];
        int anchorBottom = anchorTop + anchor.getHeight();
        int width = implView.getMeasuredWidth();
        int height = implView.getMeasuredHeight();
        int x = Math.max(0, Math.min(anchorLeft, getWidth() - width));
        int y = anchorBottom + height <= getHeight() || anchorTop - height < 0 ? anchorBottom : anchorTop - height;
        implView.layout(x, y, x + width, y + height);
    }
}
