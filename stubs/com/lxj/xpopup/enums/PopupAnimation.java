// Stand-in for XPopup (com.lxj.xpopup.enums.PopupAnimation): the show/dismiss animation a popup's
// content uses; ScrollAlphaFromBottom fades the content in while it rises from below.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScrollAlphaFromBottom
}
