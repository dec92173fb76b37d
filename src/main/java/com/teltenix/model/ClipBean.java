/*
 * JSON and Serializable model of a clip, holding its id, name, an image URL and a year label. The
 * fields are public, so the getter and setter pairs are one of two ways to reach them; the setters
 * only assign, so direct field writes behave the same.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class ClipBean implements JsonInterface, Serializable {
    public long clipId;
    public String clipName;//分集名
    public String imgurl2;
    public String yearShow;

    public long getClipId() {
        return clipId;
    }

    public void setClipId(long clipId) {
        this.clipId = clipId;
    }

    public String getClipName() {
        return clipName;
    }

    public void setClipName(String clipName) {
        this.clipName = clipName;
    }

    public String getImgurl2() {
        return imgurl2;
    }

    public void setImgurl2(String imgurl2) {
        this.imgurl2 = imgurl2;
    }

    public String getYearShow() {
        return yearShow;
    }

    public void setYearShow(String yearShow) {
        this.yearShow = yearShow;
    }
}
