/*
 * A BaseItemType subclass whose int constants name the kinds of row. Both constructors forward the
 * type, and optionally a data object, to BaseItemType.
 */
package com.cydarex.qkvideo.bean;

public class ScreeningItemType<T> extends BaseItemType {
    public static final int SCREENING_1 = 1;
    public static final int SCREENING_2 = 2;
    public static final int SCREENING_3 = 3;
    public static final int SCREENING_4 = 4;
    /**
     * The value is 7, not 5, because 5 and 6 are already used by ITEM and NO_DATA. The type codes
     * must stay distinct.
     */
    public static final int SCREENING_5 = 7;
    public static final int ITEM = 5;
    public static final int NO_DATA = 6;

    public ScreeningItemType(int type) {
        super(type);
    }

    public ScreeningItemType(Object data, int type) {
        super(data, type);
    }
}
