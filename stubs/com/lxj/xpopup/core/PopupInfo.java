// Stand-in for XPopup (com.lxj.xpopup.core.PopupInfo): the settings XPopup.Builder gathers for a
// popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Holds fewer settings than the library's PopupInfo; offsetX, for one, is absent.
 */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean isRequestFocus = true;
    public boolean isClickThrough = false;
    public boolean isDestroyOnDismiss = false;
    public boolean isCenterHorizontal = false;
    public int offsetY;
    public int maxHeight;
    public View atView;
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
}
