/*
 * Plain holder for one hot-search entry: its keyword, display name, source, sort value, and badge
 * name and colours. There is no logic here; each getter returns what a setter or deserializer
 * stored.
 */
package com.cydarex.qkvideo.bean;

public class SearchHotBean {

    /**
     * Colours are kept as raw strings. Nothing here checks their format before they are used.
     */
    private String badgeBgColor;
    private String badgeFontColor;
    private String badgeName;
    /**
     * A primitive int, so it reads 0 when not supplied. Entries without a value therefore all
     * share the same sort key.
     */
    private int contentSort;
    private String keyword;
    private String name;
    private String source;

    public String getBadgeBgColor() {
        return badgeBgColor;
    }

    public String getBadgeFontColor() {
        return badgeFontColor;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public int getContentSort() {
        return contentSort;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public void setBadgeBgColor(String badgeBgColor) {
        this.badgeBgColor = badgeBgColor;
    }

    public void setBadgeFontColor(String badgeFontColor) {
        this.badgeFontColor = badgeFontColor;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setContentSort(int contentSort) {
        this.contentSort = contentSort;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }


}
