/*
 * Maps each of two constants to a fixed string and finds a constant by that string; getByValue
 * returns null when nothing matches, including for a null argument.
 */
package com.cydarex.mediaplayer.base;

public enum EnumSpeed {
    GDT("5"),

    CSJ("4");

    private final String value;

    EnumSpeed(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据 value 获得 Type
     */
    public static EnumSpeed getByValue(String value) {
        for (EnumSpeed type : EnumSpeed.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
