/*
 * Adds two item-type codes, TITLE (1) and INSTANT (2), to BaseItemType; both constructors pass
 * straight to the base class.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;

public class AuthorItemType<T> extends BaseItemType implements Serializable {

    public static final int TITLE = 1;
    public static final int INSTANT = 2;

    public AuthorItemType(Object t, int itemType) {
        super(t, itemType);
    }

    public AuthorItemType(int itemType) {
        super(itemType);
    }
}
