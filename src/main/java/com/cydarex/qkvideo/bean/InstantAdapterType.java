/*
 * BaseItemType subclass whose constants FRAGMENT (1) and FIND (2) tag adapter rows; both
 * constructors pass data and type straight to the superclass.
 */
package com.cydarex.qkvideo.bean;

/**
 * Description 封装多类型adapter
 */
public class InstantAdapterType extends BaseItemType {
    public static final int FRAGMENT = 1;
    public static final int FIND = 2;

    public InstantAdapterType(int itemType) {
        super(itemType);
    }

    public InstantAdapterType(Object data, int itemType) {
        super(data, itemType);
    }
}
