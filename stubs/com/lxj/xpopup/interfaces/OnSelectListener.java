// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnSelectListener): told which row of a list popup
// the user picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
