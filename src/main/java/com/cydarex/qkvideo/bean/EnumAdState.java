/*
 * Ad lifecycle states numbered 0 to 5 in declaration order; getByValue scans values() and returns
 * null, not NONE, for a number outside that range such as 6.
 */
package com.cydarex.qkvideo.bean;

/**
 * Description 广告状态类型
 */
public enum EnumAdState {
    NONE(0),
    Loading(1),
    Loaded(2),
    Showed(3),
    Close(4),
    Error(5),
    ;

    private final int value;

    EnumAdState(int value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumAdState getByValue(int value) {
        for (EnumAdState instance : values()) {
            if (instance.getValue() == value) {
                return instance;
            }
        }
        return null;
    }

    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }
}
