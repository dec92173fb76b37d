/*
 * Groups provider name strings as constants in a plain class, not an enum. They are therefore
 * ordinary strings that can be compared with equals against the provider fields of AdData and
 * AdListBean.ListBean.
 */
package com.cydarex.qkvideo.bean;

/**
 * @describe 广告服务商类型枚举
 */
public  class AdProviderEnum {

    public static final String KS = "ks";                                                        //快手广告
    public static final String GDT = "gdt";                                                      //GDT广告
    public static final String BD = "baidu";                                                     //百度广告
    public static final String CSJ = "csj";
    public static final String CSJ_M = "csj-m";                                                      //穿山甲广告
    public static final String RENER = "rener";
}
