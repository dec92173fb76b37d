package com.cydarex.qkvideo.bean;

import java.io.Serializable;

/**
 * A short-video category: shown name, code the clips are asked for with, and type (10 = the
 * immersion feed page).
 */
public class InstantCategoryBean implements Serializable {
    private int type;
    private String name;
    private String code;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
