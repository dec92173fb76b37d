/*
 * Video categories numbered 0 to 7 whose Chinese constant names double as display text through
 * String.valueOf.
 */
package com.cydarex.qkvideo.bean;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;

public enum EnumVideoType {
    无(0),
    电视剧(1),
    电影(2),
    动漫(3),
    综艺(4),
    儿童(5),
    游戏(6),
    纪录片(7);

    private final int value;

    EnumVideoType(int value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumVideoType getByValue(int value) {
        for (EnumVideoType instance : values()) {
            if (instance.getValue() == value) {
                return instance;
            }
        }
        // Returns null for any code outside 0 to 7.
        return null;
    }

    public static String getString(int value) {
        // String.valueOf on a null object yields the text "null", so getString(8) returns "null".
        return String.valueOf(getByValue(value));
    }

    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }

    /**
     * A null, empty or whitespace-only value returns s; otherwise value must parse as an int or
     * Integer.parseInt throws NumberFormatException, and an unknown number again gives "null".
     */
    public static String getString(@NonNull String value, @NonNull String s) {
        if (StringUtils.isSpace(value)){
            return s;
        }
        return String.valueOf(getByValue(Integer.parseInt(value)));
    }
}
