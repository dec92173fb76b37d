/*
 * Player-source codes whose declaration order differs from their numeric order, so ordinal()
 * cannot stand in for the code (TX has ordinal 6 but value 8). getByValue matches on the stored
 * value and returns NONE for unmatched codes such as 9.
 */
package com.cydarex.qkvideo.bean;

public enum EnumPlayerType {
    NONE (0),
    OBRILOR(1),//风行
    M1905(2),//电影网
    WEB(3),//来自用户上传
    MG(4),//芒果
    AIQIYI(6),//爱奇艺
    TX(8),//腾讯
    YOUKU(7),//优酷
    WEB2(5),

    ;

    private final int value;

    EnumPlayerType(int value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumPlayerType getByValue(int value) {
        for (EnumPlayerType instance : values()) {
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
