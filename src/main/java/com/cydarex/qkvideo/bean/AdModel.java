package com.cydarex.qkvideo.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe 广告model 广告状态、名称、类型
 */
public class AdModel {

    /**
     * 广告状态成员变量
     */
    private EnumAdState AdState;

    /**
     * 广告名称成员变量
     */
    private String AdName;

    /**
     * 广告类型成员变量
     */
    private String AdType;

    /**
     * gdt模板类型变量
     */
    private int AdGDTType;

    /**
     * 广告类型map
     */
    private Map<String, String> adTypes;

    /**
     * The map is created here and never replaced, so the lookup and put methods never see a null
     * map.
     */
    public AdModel() {
        adTypes = new HashMap<>();
    }

    /**
     * @return the AdGDTType
     */
    public int getAdGDTType() {
        return AdGDTType;
    }

    /**
     * @return the adName
     */
    public String getAdName() {
        return AdName;
    }

    /**
     * @return the adState
     */
    public EnumAdState getAdState() {
        return AdState;
    }

    /**
     * @return the adType
     */
    public String getAdType() {
        return AdType;
    }

    /**
     * Returns "" both for a key that is absent and for one mapped to null. HashMap also accepts a
     * null key.
     */
    public String getAdTypeFormMap(String key) {
        if (adTypes.get(key) == null) {
            return "";
        }
        return adTypes.get(key);
    }

    /**
     * @param AdGDTType the AdGDTType to set
     */
    public void setAdGDTType(int AdGDTType) {
        this.AdGDTType = AdGDTType;
    }

    /**
     * @param adName the adName to set
     */
    public void setAdName(String adName) {
        AdName = adName;
    }


    /**
     * @param adState the adState to set
     */
    public void setAdState(EnumAdState adState) {
        AdState = adState;
    }

    /**
     * @param adType the adType to set
     */
    public void setAdType(String adType) {
        AdType = adType;
    }

    public void setAdTypeMap(String key, String value) {
        // A repeated key overwrites the earlier value.
        this.adTypes.put(key, value);
    }
}
