/*
 * Entry routes into the player (none, SDK, link, H5) numbered 0 to 3; getByValue scans values()
 * and falls back to NONE for any other number, so it never returns null.
 */
package com.cydarex.qkvideo.bean;

public enum EnumSourcePlayerType {
    NONE(0),
    SDK(1),//sdk进入
    LINK(2),//link进入
    H5(3),//h5进入
    ;

    private final int value;

    EnumSourcePlayerType(int value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumSourcePlayerType getByValue(int value) {
        for (EnumSourcePlayerType instance : values()) {
            if (instance.getValue() == value) {
                return instance;
            }
        }
        return NONE;
    }



    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }
}
