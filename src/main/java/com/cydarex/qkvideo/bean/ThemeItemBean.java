/*
 * Plain holder for a theme entry: an int id, two picture strings and special_name. It has only
 * getters and setters.
 */
package com.cydarex.qkvideo.bean;

public class ThemeItemBean {
    /**
     * A primitive int, so it is 0 when no id has been set. That value cannot be told apart from a
     * real id of 0.
     */
    private int id;
    private String picW;
    private String picH;
    private String special_name;

    public int getId() {
        return id;
    }

    public String getPicH() {
        return picH;
    }

    public String getPicW() {
        return picW;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicH(String picH) {
        this.picH = picH;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }
}
