/*
 * Holds one cached ad: display data (title, description, image, width, rendering type), ranking
 * fields (priority, bidding flag, ecpm, provider), placement (position, index) and timing (start
 * time, validity), plus an ad object of generic type T. Every member is a plain get/set pair, and
 * the class validates nothing.
 */
package com.cydarex.qkvideo.bean;

public  class CacheAdBean<T> {
    private int rendering_type;
    private int adWidth;
    private int adPriority;
    private boolean isVideo;
    private String id;
    private String imageUrl;
    private String title;
    private String desc;
    /**
     * A payload of type T; this class never inspects it.
     */
    private T data;
    /**
     * Set through setAdStartTime; no method here compares it with the clock or with validTime, so
     * callers do any expiry check.
     */
    private long adStartTime; //广告开始展示时间
    private int index;
    private String position;
    private long validTime; //有效期
    /**
     * Stored as an int flag rather than a boolean; the class attaches no meaning to particular
     * values.
     */
    private int bidding; //是否支持竞价
    /**
     * Kept as a String, so it should be parsed before comparing or sorting, since string order
     * differs from numeric order: "9" sorts after "10".
     */
    private String ecpm;
    private String provider;


    public int getAdPriority() {
        return adPriority;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getBidding() {
        return bidding;
    }

    public T getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getPosition() {
        return position;
    }

    public String getProvider() {
        return provider;
    }

    public int getRendering_type() {
        return rendering_type;
    }

    public String getTitle() {
        return title;
    }

    public long getValidTime() {
        return validTime;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAdPriority(int adPriority) {
        this.adPriority = adPriority;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setBidding(int bidding) {
        this.bidding = bidding;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRendering_type(int rendering_type) {
        this.rendering_type = rendering_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }


}
