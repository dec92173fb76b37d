// Stand-in for XPopup (com.lxj.xpopup.interfaces.XPopupCallback): hears a popup's life cycle, in
// this order: onCreated (first show only), beforeShow, onShow, then beforeDismiss, onDismiss;
// onBackPressed may consume a back press; onClickOutside reports a tap outside the content.
// onDrag and onKeyBoardStateChanged belong to draggable popups and keyboard tracking, which these
// popups do not have, so they are not called.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /**
     * @return true if the back press was handled here
     */
    boolean onBackPressed(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);

    void onClickOutside(BasePopupView popupView);
}
