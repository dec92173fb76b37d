/*
 * Holds app-wide settings and flags (mock base URL and timeout, ad and web switches, hot search
 * terms, traffic and cache options, an auth token and its expiry, launch count, permission and
 * install timestamps, agreement and teen-mode flags) as a Serializable bean. Each field has one
 * plain get/set pair; no method reads another field or checks a value, so defaults come only from
 * the field initialisers.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用于保存一些全局参数
 */
public class AppConfigBean implements Serializable {
    /**
     * The fixed UID keeps stored instances readable after recompiling while field changes stay
     * serialization-compatible.
     */
    private static final long serialVersionUID = -6509397414107768787L;
    /**
     * Empty string rather than null by default.
     */
    private String mockBaseUrl="";
    /**
     * adBoot and searchHot stay null until their setters run.
     */
    private List<AdPositionBean.ListBean> adBoot;
    private int adSwitch;
    private List<String> searchHot;
    private int webSwitch;
    /**
     * allowTraffic starts false and useCache starts true.
     */
    private boolean allowTraffic=false;
    private boolean useCache=true;
    private String FXAuthToken;
    /**
     * The expiry is kept as a String; nothing here parses it or compares it with the token.
     */
    private String FXAuthTokenExpired;
    private int userType =0;
    /**
     * Starts at 0; the bean has no increment method, so callers read, add one and set the value
     * back.
     */
    private int launchTime =0; //启动次数
    private boolean isOpenContentStyle; //是否开启内容流特效
    /**
     * These three long timestamps start at 0 until set; no unit is enforced here.
     */
    private long mainPermissionTime =0; //所有权限同意的时间戳
    private long installTime=0; //记录首次安装时间戳
    private long ticketPermissionTime =0;
    private boolean isConfirmUserAgreement = false; //是否用户同意用户隐私协议、隐私政策
    private int titanSwitch=0;
    private String fengxingAuthCode;
    /**
     * Starts at -1, unlike the other numeric fields, which start at 0.
     */
    private int mockTimeOut = -1;
    /**
     * isTeenMode and isOpenContentStyle start false through Java's default field values.
     */
    private boolean isTeenMode;

    public String getMockBaseUrl() {
        return mockBaseUrl;
    }

    public void setMockBaseUrl(String mockBaseUrl) {
        this.mockBaseUrl = mockBaseUrl;
    }

    public List<String> getSearchHot() {
        return searchHot;
    }

    public void setSearchHot(List<String> searchHot) {
        this.searchHot = searchHot;
    }

    public List<AdPositionBean.ListBean> getAdBoot() {
        return adBoot;
    }

    public void setAdBoot(List<AdPositionBean.ListBean> adBoot) {
        this.adBoot = adBoot;
    }

    public int getAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(int adSwitch) {
        this.adSwitch = adSwitch;
    }

    public int getWebSwitch() {
        return webSwitch;
    }

    public void setWebSwitch(int webSwitch) {
        this.webSwitch = webSwitch;
    }

    public boolean isAllowTraffic() {
        return allowTraffic;
    }

    public void setAllowTraffic(boolean allowTraffic) {
        this.allowTraffic = allowTraffic;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public String getFXAuthToken() {
        return FXAuthToken;
    }

    public void setFXAuthToken(String FXAuthToken) {
        this.FXAuthToken = FXAuthToken;
    }

    public String getFXAuthTokenExpired() {
        return FXAuthTokenExpired;
    }

    public void setFXAuthTokenExpired(String FXAuthTokenExpired) {
        this.FXAuthTokenExpired = FXAuthTokenExpired;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(int launchTime) {
        this.launchTime = launchTime;
    }

    public boolean isOpenContentStyle() {
        return isOpenContentStyle;
    }

    public void setOpenContentStyle(boolean openContentStyle) {
        isOpenContentStyle = openContentStyle;
    }

    public long getMainPermissionTime() {
        return mainPermissionTime;
    }

    public void setMainPermissionTime(long mainPermissionTime) {
        this.mainPermissionTime = mainPermissionTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getTicketPermissionTime() {
        return ticketPermissionTime;
    }

    public void setTicketPermissionTime(long ticketPermissionTime) {
        this.ticketPermissionTime = ticketPermissionTime;
    }


    public boolean isConfirmUserAgreement() {
        return isConfirmUserAgreement;
    }

    public void setConfirmUserAgreement(boolean confirmUserAgreement) {
        isConfirmUserAgreement = confirmUserAgreement;
    }

    public int getTitanSwitch() {
        return titanSwitch;
    }

    public void setTitanSwitch(int titanSwitch) {
        this.titanSwitch = titanSwitch;
    }

    public String getFengxingAuthCode() {
        return fengxingAuthCode;
    }

    public void setFengxingAuthCode(String fengxingAuthCode) {
        this.fengxingAuthCode = fengxingAuthCode;
    }

    public int getMockTimeOut() {
        return mockTimeOut;
    }

    public void setMockTimeOut(int mockTimeOut) {
        this.mockTimeOut = mockTimeOut;
    }

    public boolean isTeenMode() {
        return isTeenMode;
    }

    public void setTeenMode(boolean teenMode) {
        isTeenMode = teenMode;
    }
}
