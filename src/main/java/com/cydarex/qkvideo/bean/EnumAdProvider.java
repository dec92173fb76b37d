/*
 * Maps the ad-platform codes "gdt" and "csj" to constants; getByValue scans values() comparing
 * each stored code with equals, and returns null for an unknown or null argument.
 */
package com.cydarex.qkvideo.bean;

/**
 * Description 广告平台类型
 */
public enum EnumAdProvider {
    GDT("gdt"),//广点通
    CSJ("csj"),//穿山甲
    ;

    private final String value;

    EnumAdProvider(String value) {
        this.value = value;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumAdProvider getByValue(String value) {
        for (EnumAdProvider instance : values()) {
            if (instance.getValue().equals(value)) {
                return instance;
            }
        }
        return null;
    }

    /**
     * 获取类型编号
     */
    public String getValue() {
        return value;
    }
}
