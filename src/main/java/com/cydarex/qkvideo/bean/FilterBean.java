/*
 * One page of filtered album results: list holds the ListBean rows and page, size and total
 * describe the paging. Nothing here computes or checks the paging, so callers derive it
 * themselves; for example total 45 with size 20 spans ceil(45 / 20) = 3 pages, the last holding 5
 * rows. Every ListBean field is a String, including numeric-looking ones such as score, screenYear
 * and currentEpisode, so callers parse them as needed.
 */
package com.cydarex.qkvideo.bean;

import java.util.List;

public class FilterBean {

    /**
     * Null until setList is called; the int paging fields default to 0.
     */
    private List<ListBean> list;
    private int page;
    private int size;
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested row for one album in the results; setters store strings as given, so any value
     * never set stays null.
     */
    public static class ListBean {
        private String actorName;
        private String albumId;
        private String areaName;
        private String currentEpisode;
        private String description;
        private String directorName;
        private String episodeStatus;
        private String name;
        private String picH;
        private String picW;
        private String playLink;
        private String playType;
        /**
         * Held as text, so comparing scores without parsing orders them lexically: "9.0" sorts
         * after "10.0".
         */
        private String score;
        private String screenYear;
        private String showType;
        private String source;
        private String subName;
        /**
         * videoType and showType are strings here, while lookups such as
         * EnumAlbumShowType.getByValue take ints, so they must go through Integer.parseInt first.
         */
        private String videoType;
        private String wonderfulEpisode;
        private String wonderfulTime;

        public String getActorName() {
            return actorName;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getCurrentEpisode() {
            return currentEpisode;
        }

        public String getDescription() {
            return description;
        }

        public String getDirectorName() {
            return directorName;
        }

        public String getEpisodeStatus() {
            return episodeStatus;
        }

        public String getName() {
            return name;
        }

        public String getPicH() {
            return picH;
        }

        public String getPicW() {
            return picW;
        }

        public String getPlayLink() {
            return playLink;
        }

        public String getPlayType() {
            return playType;
        }

        public String getScore() {
            return score;
        }

        public String getScreenYear() {
            return screenYear;
        }

        public String getShowType() {
            return showType;
        }

        public String getSource() {
            return source;
        }

        public String getSubName() {
            return subName;
        }

        public String getVideoType() {
            return videoType;
        }

        public String getWonderfulEpisode() {
            return wonderfulEpisode;
        }

        public String getWonderfulTime() {
            return wonderfulTime;
        }

        public void setActorName(String actorName) {
            this.actorName = actorName;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setCurrentEpisode(String currentEpisode) {
            this.currentEpisode = currentEpisode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDirectorName(String directorName) {
            this.directorName = directorName;
        }

        public void setEpisodeStatus(String episodeStatus) {
            this.episodeStatus = episodeStatus;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPicH(String picH) {
            this.picH = picH;
        }

        public void setPicW(String picW) {
            this.picW = picW;
        }

        public void setPlayLink(String playLink) {
            this.playLink = playLink;
        }

        public void setPlayType(String playType) {
            this.playType = playType;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setScreenYear(String screenYear) {
            this.screenYear = screenYear;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        public void setWonderfulEpisode(String wonderfulEpisode) {
            this.wonderfulEpisode = wonderfulEpisode;
        }

        public void setWonderfulTime(String wonderfulTime) {
            this.wonderfulTime = wonderfulTime;
        }
    }
}
