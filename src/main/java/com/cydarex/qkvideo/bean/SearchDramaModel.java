/*
 * Wraps a list of DJXDrama objects. The list field is public, so code can read or replace it
 * directly as well as through the accessors.
 */
package com.cydarex.qkvideo.bean;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.List;

public class SearchDramaModel {

    public List<DJXDrama> getList() {
        return list;
    }

    /**
     * 短剧列表
     */
    public List<DJXDrama> list;

    public void setList(List<DJXDrama> list) {
        this.list = list;
    }
}
