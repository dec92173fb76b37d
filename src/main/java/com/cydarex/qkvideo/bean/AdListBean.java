/*
 * Models one page of ad slot configuration: the entry list plus page number, page size and total
 * count. Each ListBean entry describes one ad unit for a position, with its provider, priority,
 * bidding flag, rendering and ad type, and timing values such as material validity, interval,
 * request time and wait time. Only getEcpm and the materiel_valid_time initialiser supply
 * defaults; every other field stays null or 0 when not set.
 */
package com.cydarex.qkvideo.bean;

import java.util.List;

public class AdListBean {

    /**
     * Holds null until setList is called, not an empty list.
     */
    private List<ListBean> list;
    /**
     * The page, size and total values are stored as given; nothing here checks that the list
     * length matches size or stays within total.
     */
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
     * Describes one configured ad unit. Its fields use snake_case names matching the sample above,
     * while the timing fields use camelCase.
     */
    public static class ListBean {
        /**
         * id : 1
         * position : qkvideo_register
         * position_name :
         * provider :
         * provider_id : 1
         * rendering_type : 1
         * materiel_valid_time : 60
         * bidding : 0
         * ad_type : 1
         * priority : 1111
         * series_type : 1
         * adLocation:0,
         * adInterval:0,
         * requestTime:0,
         * waitTime:0
         */

        private int id;
        /**
         * Kept as a string and read back as "0" when unset; see getEcpm.
         */
        private String ecpm;
        private String name;
        private String position;
        private String position_name;
        private String provider;
        private int provider_id;
        /**
         * A string identifier distinct from the int id field; this class does not link the two.
         */
        private String ad_id;
        private int rendering_type;
        /**
         * Defaults to 60, the value in the sample, so an entry never given a value still reports
         * 60 rather than 0.
         */
        private int materiel_valid_time = 60;
        /**
         * Stored as an int flag; the sample shows 0, and no value is interpreted here.
         */
        private int bidding;
        private int ad_type;
        private int priority;
        private int series_type;
        /**
         * The position_type field has no entry in the sample comment and defaults to 0, unlike
         * AdData.positionType, which starts at 5.
         */
        private int position_type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getPosition_name() {
            return position_name;
        }

        public String getProvider() {
            return provider;
        }

        public int getProvider_id() {
            return provider_id;
        }

        public String getAd_id() {
            return ad_id;
        }

        public int getRendering_type() {
            return rendering_type;
        }

        public int getMateriel_valid_time() {
            return materiel_valid_time;
        }

        public int getBidding() {
            return bidding;
        }

        public int getAd_type() {
            return ad_type;
        }

        public int getPriority() {
            return priority;
        }

        public int getSeries_type() {
            return series_type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setPosition_name(String position_name) {
            this.position_name = position_name;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setProvider_id(int provider_id) {
            this.provider_id = provider_id;
        }

        public void setAd_id(String ad_id) {
            this.ad_id = ad_id;
        }

        public void setRendering_type(int rendering_type) {
            this.rendering_type = rendering_type;
        }

        public void setMateriel_valid_time(int materiel_valid_time) {
            this.materiel_valid_time = materiel_valid_time;
        }

        public void setBidding(int bidding) {
            this.bidding = bidding;
        }

        public void setAd_type(int ad_type) {
            this.ad_type = ad_type;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setSeries_type(int series_type) {
            this.series_type = series_type;
        }

        /**
         * Returns "0" for a null ecpm, so the result can be parsed as a number. An empty string
         * set explicitly is returned unchanged.
         */
        public String getEcpm() {
            if (ecpm == null) {
                return "0";
            }

            return ecpm;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        /**
         * The temple field has a getter and setter but no entry in the sample comment and no
         * default.
         */
        private String temple;
        /**
         * The four timing and placement ints below default to 0, matching the sample values; their
         * units are not fixed by this class.
         */
        private int adLocation;
        private int adInterval;
        private int requestTime;
        private int waitTime;

        public String getTemple() {
            return temple;
        }

        public void setTemple(String temple) {
            this.temple = temple;
        }

        public int getAdLocation() {
            return adLocation;
        }

        public void setAdLocation(int adLocation) {
            this.adLocation = adLocation;
        }

        public int getAdInterval() {
            return adInterval;
        }

        public void setAdInterval(int adInterval) {
            this.adInterval = adInterval;
        }

        public int getRequestTime() {
            return requestTime;
        }

        public void setRequestTime(int requestTime) {
            this.requestTime = requestTime;
        }

        public int getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public int getPosition_type() {
            return position_type;
        }

        public void setPosition_type(int position_type) {
            this.position_type = position_type;
        }
    }
}
