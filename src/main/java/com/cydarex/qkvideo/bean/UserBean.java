/*
 * Holds a single list of strings, grayList, which is null until set and is stored and returned by
 * reference.
 */
package com.cydarex.qkvideo.bean;

import java.util.List;

public class UserBean {

    private List<String> grayList;

    public List<String> getGrayList() {
        return grayList;
    }

    public void setGrayList(List<String> grayList) {
        this.grayList = grayList;
    }
}
