/*
 * Maps numeric source codes to display text taken from the Chinese constant names, with a separate
 * table of lowercase keys in getWordsByValue.
 */
package com.cydarex.qkvideo.bean;

/**
 * 1.风行  2.m1905  3.null来自用户上传  4.芒果  5.web2  6.爱奇艺
 */
public enum EnumVideoChineseType {
    NONE(0),
    风行(1),//风行
    M1905(2),//电影网
    来自用户上传(3),
    爱奇艺(6), //爱奇艺
    腾讯(8),//腾讯
    优酷(7),
    芒果(4),

    ;

    private final int value;

    EnumVideoChineseType(int value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static String getByValue(int value) {
        // Code 5 has no constant, so it is folded into 3 before the search; getByValue(5) returns
        // the name of the constant with value 3.
        if (value == 5){
            value = 3;
        }
        for (EnumVideoChineseType instance : values()) {
            if (instance.getValue() == value) {
                // String.valueOf on an enum returns its name, so the constant identifier itself is
                // the returned text, and renaming a constant changes the output.
                return String.valueOf(instance);
            }
        }
        return null;
    }

    /**
     * Falls back to str when nothing matches: getString(9, "x") returns "x", while getString(0,
     * "x") returns "NONE".
     */
    public static String getString(int value, String str) {
        if (value == 5){
            value = 3;
        }
        String byValue = getByValue(value);
        if (byValue != null) {
            return byValue;
        }
        return str;
    }



    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }

    /**
     * Unlike getByValue, this keeps 5 distinct ("web2") and returns "" for unknown codes.
     */
    public static String getWordsByValue(int value) {
        switch (value){
            case 1:
                return "fengxing";
            case 3:
                return "web";
            case 2:
                return "m1905";
            case 6:
                return "qiyi";
            case 7:
                return "youku";
            case 4:
                return "mango";
            case 5:
                return "web2";
            case 8:
                return "qq";
            default:
                return "";
        }
    }
}
