/*
 * Serializable wrapper around a single list of DramaInfoBean history records; the list is null
 * until setHistoryList stores the given reference.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;
import java.util.List;

public class DramaHistoryModel implements Serializable {
    private static final long serialVersionUID = -7607133793668307458L;
    private List<DramaInfoBean> historyList;//历史记录

    public List<DramaInfoBean> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<DramaInfoBean> historyList) {
        this.historyList = historyList;
    }
}
