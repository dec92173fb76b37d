/*
 * Wraps a list of AlbumModel history entries for Java serialization. Serializing it works only if
 * the list implementation and every AlbumModel element are serializable.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;
import java.util.List;

public class UserHistoryModel implements Serializable {

    private static final long serialVersionUID = -7607133793668307458L;
    private List<AlbumModel> historyList;

    public List<AlbumModel> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<AlbumModel> historyList) {
        this.historyList = historyList;
    }
}
