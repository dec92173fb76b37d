// Stand-in for XPopup (com.lxj.xpopup.core.PositionPopupView): a popup whose content sits at a
// fixed place in the window: popupInfo.offsetY pixels from the top, at the left edge or centred
// across when isCenterHorizontal is set.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class PositionPopupView extends BasePopupView {

    public PositionPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    void placeImplView(FrameLayout.LayoutParams params) {
        params.gravity = Gravity.TOP | (popupInfo.isCenterHorizontal ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        params.topMargin = popupInfo.offsetY;
    }
}
