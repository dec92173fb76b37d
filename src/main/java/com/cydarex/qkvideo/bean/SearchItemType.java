/*
 * A BaseItemType subclass whose three distinct constants, DRAMA, VIDEO and DRAMA_HEAD, label row
 * kinds. Both constructors forward to BaseItemType.
 */
package com.cydarex.qkvideo.bean;

public class SearchItemType<T> extends BaseItemType {
    public static final int DRAMA = 1;
    public static final int VIDEO = 2;
    public static final int DRAMA_HEAD = 3;

    public SearchItemType(int type) {
        super(type);
    }

    public SearchItemType(Object data, int type) {
        super(data, type);
    }
}
