/*
 * Wraps data and an item type for BaseItemType, defining two ad item codes.
 */
package com.cydarex.qkvideo.bean;

public class AdItemType<T> extends BaseItemType {
    public AdItemType(Object data, int itemType) {
        super(data, itemType);
    }

    public static final int AD_DRAW = 1;
    public static final int INSTANT = 2;
}
