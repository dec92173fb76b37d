package com.cydarex.qkvideo.bean;

import java.util.List;

/**
 * Search history kept by CacheStore (as JSON): the searched words, newest first.
 */
public class SearchHistoryModel {
    private List<String> historyList;

    public List<String> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<String> historyList) {
        this.historyList = historyList;
    }
}
