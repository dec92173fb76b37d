/*
 * Stand-in for the ByteDance short-drama SDK (DJX): settings of the draw (drama feed) widget.
 */
package com.bytedance.sdk.djx.params;

import android.view.View;

import com.bytedance.sdk.djx.IDJXDramaDetailDelegate;

/**
 * Collects draw-widget settings through chained setters after obtain; adOffset, drawContentType,
 * drawChannelType and dramaFree are stored but have no getter, so only the hide switches, bottom
 * offset, enter delegate and close listener can be read back.
 */
public class DJXWidgetDrawParams {
    private int adOffset;
    private int drawContentType;
    private int drawChannelType;
    private boolean hideChannelName;
    private boolean hideDramaInfo;
    private boolean hideDramaEnter;
    private int dramaFree;
    private int bottomOffset;
    private IDJXDramaDetailDelegate enterDelegate;
    private boolean hideClose;
    private View.OnClickListener closeListener;

    private DJXWidgetDrawParams() {
    }

    public static DJXWidgetDrawParams obtain() {
        return new DJXWidgetDrawParams();
    }

    public DJXWidgetDrawParams adOffset(int adOffset) {
        this.adOffset = adOffset;
        return this;
    }

    public DJXWidgetDrawParams drawContentType(int type) {
        this.drawContentType = type;
        return this;
    }

    public DJXWidgetDrawParams drawChannelType(int type) {
        this.drawChannelType = type;
        return this;
    }

    public DJXWidgetDrawParams hideChannelName(boolean hide) {
        this.hideChannelName = hide;
        return this;
    }

    public DJXWidgetDrawParams hideDramaInfo(boolean hide) {
        this.hideDramaInfo = hide;
        return this;
    }

    public DJXWidgetDrawParams hideDramaEnter(boolean hide) {
        this.hideDramaEnter = hide;
        return this;
    }

    public DJXWidgetDrawParams dramaFree(int freeSet) {
        this.dramaFree = freeSet;
        return this;
    }

    public DJXWidgetDrawParams bottomOffset(int px) {
        this.bottomOffset = px;
        return this;
    }

    public DJXWidgetDrawParams setEnterDelegate(IDJXDramaDetailDelegate delegate) {
        this.enterDelegate = delegate;
        return this;
    }

    public DJXWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        this.hideClose = hide;
        this.closeListener = listener;
        return this;
    }

    // Read by the draw widget.

    public boolean isHideChannelName() {
        return hideChannelName;
    }

    public boolean isHideDramaInfo() {
        return hideDramaInfo;
    }

    public boolean isHideDramaEnter() {
        return hideDramaEnter;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public IDJXDramaDetailDelegate getEnterDelegate() {
        return enterDelegate;
    }

    public boolean isHideClose() {
        return hideClose;
    }

    public View.OnClickListener getCloseListener() {
        return closeListener;
    }
}
