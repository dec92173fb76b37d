/*
 * Groups the ad slot entries configured for one position, with a count sc and a name, and reuses
 * AdListBean.ListBean as the entry type. It only stores values and does no checking.
 */
package com.cydarex.qkvideo.bean;

import java.util.List;

public class AdIdBean {


    /**
     * sc : 2
     * position : homeFeeds
     * list : []
     */


    private int sc;
    private String position;
    /**
     * name : 美女
     */

    private String name;
    /**
     * Holds null until setList is called; the sample above shows an empty list.
     */
    private List<AdListBean.ListBean> list;

    public List<AdListBean.ListBean> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getSc() {
        return sc;
    }

    public void setList(List<AdListBean.ListBean> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }
}
