/*
 * Carries one ad request or result: its id, slot, provider, priority and optional creative text,
 * bid and timing data. Several constructors fill different subsets, and the rest stay at Java
 * defaults or the field initialisers. Three getters turn missing values into defaults instead of
 * returning null: ad type and ecpm become an empty string, and bid type becomes "pd".
 */
package com.cydarex.qkvideo.bean;

/**
 * @describe 广告数据
 */
public class AdData {

    /**
     * 广告id
     */
    private String id;
    /**
     * 广告标题
     */
    private String adTitle;
    /**
     * 广告描述
     */
    private String adDesc;
    /**
     * 广告Icon
     */
    private String adImage;
    /**
     * 优先级
     */
    private int adPriority;
    /**
     * 广告位类型
     */
    private String position;
    /**
     * 渠道名称
     */
    private String provider;
    /**
     * 广告的剧集、时间数据
     */
    private long aeIdTime;

    /**
     * Starts as an empty string, so getErrorCode returns "" rather than null until a setter stores
     * something else.
     */
    private String errorCode = "";

    /**
     * 广告类型
     */
    private String adSourceTypeVideo;

    private int rendering_type;
    /**
     * Defaults to 5 for every constructor; only setPositionType changes it.
     */
    private int positionType = 5;

    /**
     * 广告竞价类型，为空时为 pd
     */
    private String bidtype;

    private String ecpm;

    /**
     * Only the id is set, so adPriority stays 0, unlike the three-argument constructor below.
     */
    public AdData(String id) {
        this.id = id;
    }

    /**
     * Priority is set to -1 here, which differs from the 0 left by the id-only constructor.
     */
    public AdData(String id, String position, String provider) {
        this.id = id;
        this.position = position;
        this.provider = provider;
        this.adPriority = -1;
    }

    public AdData(String id, int adPriority, String position, String provider) {
        this.id = id;
        this.position = position;
        this.provider = provider;
        this.adPriority = adPriority;
    }


    public AdData(String id, int adPriority, String position, String provider, String ecpm) {
        this.id = id;
        this.position = position;
        this.provider = provider;
        this.adPriority = adPriority;
        this.ecpm = ecpm;
    }


    /**
     * Like the four-argument constructor, but also stores the episode and time value in aeIdTime.
     * Here ecpm stays null and so reads back as "".
     */
    public AdData(String id, int adPriority, String position, String provider, long aeIdTime) {
        this.id = id;
        this.position = position;
        this.provider = provider;
        this.adPriority = adPriority;
        this.aeIdTime = aeIdTime;
    }

    public AdData(String id, String adTitle, String adDesc, String adImage, int adPriority, String position, String provider) {
        this.id = id;
        this.adTitle = adTitle;
        this.adDesc = adDesc;
        this.adImage = adImage;
        this.adPriority = adPriority;
        this.position = position;
        this.provider = provider;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdImage() {
        return adImage;
    }

    public int getAdPriority() {
        return adPriority;
    }


    public String getAdTitle() {
        return adTitle;
    }

    /**
     * Reads the adSourceTypeVideo field set by setAdType, returning "" when it was never set.
     */
    public String getAdType() {
        if (adSourceTypeVideo == null) {
            return "";
        }
        return adSourceTypeVideo;
    }

    public long getAeIdTime() {
        return aeIdTime;
    }

    /**
     * Both null and "" fall back to "pd", so setBidtype("") followed by getBidtype() returns "pd",
     * not an empty string.
     */
    public String getBidtype() {
        if (bidtype == null || bidtype.isEmpty()) {
            return "pd";
        }
        return bidtype;
    }

    /**
     * A missing ecpm is returned as "", whereas AdListBean.ListBean.getEcpm returns "0" for the
     * same case.
     */
    public String getEcpm() {
        if (ecpm == null) {
            return "";
        }
        return ecpm;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public int getPositionType() {
        return positionType;
    }

    public String getProvider() {
        return provider;
    }

    public int getRendering_type() {
        return rendering_type;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public void setAdPriority(int adPriority) {
        this.adPriority = adPriority;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdType(String adType) {
        this.adSourceTypeVideo = adType;
    }

    public void setAeIdTime(long aeIdTime) {
        this.aeIdTime = aeIdTime;
    }

    public void setBidtype(String bidtype) {
        this.bidtype = bidtype;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRendering_type(int rendering_type) {
        this.rendering_type = rendering_type;
    }

    /**
     * Only id, title, description, image and priority are printed; position, provider, bid and
     * timing fields are left out.
     */
    @Override
    public String toString() {
        return "AdData{" +
                "id='" + id + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", adImage='" + adImage + '\'' +
                ", adPriority=" + adPriority +
                '}';
    }
}
