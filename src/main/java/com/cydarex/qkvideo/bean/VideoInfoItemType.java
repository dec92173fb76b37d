/*
 * A BaseItemType subclass with the NORMAL and FOOT type constants. Both constructors forward the
 * type, and optionally a data object, to BaseItemType.
 */
package com.cydarex.qkvideo.bean;

public class VideoInfoItemType<T> extends BaseItemType {
    public static final int NORMAL = 1;
    public static final int FOOT = 2;

    public VideoInfoItemType(int type) {
        super(type);
    }

    public VideoInfoItemType(Object data, int type) {
        super(data, type);
    }
}
