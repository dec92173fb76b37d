/*
 * Tags a list row with one of four view types: BANNER, BOX_V, BOX_H or FEED. The only constructor
 * is private, so code outside this class cannot create instances.
 */
package com.cydarex.qkvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BoxItemModel implements MultiItemEntity {
    private int itemType;
    public final static int BANNER =1;
    public final static int BOX_V=2;
    public final static int BOX_H=3;
    public final static int FEED=4;

    @Override
    public int getItemType() {
        return itemType;
    }

    private BoxItemModel(int itemType){
        this.itemType=itemType;
    }
}
