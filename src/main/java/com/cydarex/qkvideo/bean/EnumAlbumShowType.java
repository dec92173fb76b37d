/*
 * Album show types, each with a numeric code and a Chinese label. Both lookups fall back to TV for
 * unknown codes: getByValue(9) returns TV and getStringByValue(9) returns TV's label, while code 0
 * maps to NONE with an empty label.
 */
package com.cydarex.qkvideo.bean;

public enum EnumAlbumShowType {
    NONE(0, ""),
    TV(1, "电视剧"),//电视剧
    MOVIE(2, "电影"),//电影
    VARIETY(3, "综艺");//综艺


    private final int value;

    private final String name;

    EnumAlbumShowType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumAlbumShowType getByValue(int value) {
        for (EnumAlbumShowType instance : values()) {
            if (instance.getValue() == value) {
                return instance;
            }
        }
        return TV;
    }

    public static String getStringByValue(int value) {
        for (EnumAlbumShowType instance : values()) {
            if (instance.getValue() == value) {
                return instance.name;
            }
        }
        return "电视剧";
    }

    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }
}
