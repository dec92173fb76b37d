/*
 * Wraps one payload of type T with an int view type, exposed through getItemType for
 * MultiItemEntity-based list adapters; the reserved negative codes ERROR, PRELOAD and EMPTY cannot
 * clash with the positive codes AuthorItemType defines.
 */
package com.cydarex.qkvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BaseItemType<T> implements MultiItemEntity {
    public static final int ERROR=-2;
    public static final int PRELOAD=-1;
    public static final int EMPTY=-3;

    private T t;
    private int itemType;

    public BaseItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getT() {
        return t;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setT(T t) {
        this.t = t;
    }

    public BaseItemType(T t, int itemType) {
        this.t = t;
        this.itemType = itemType;
    }
}
