/*
 * Location record with province, city, a short city form and a city number, all held as strings;
 * city_num is text, so numeric use needs parsing, and unset fields stay null.
 */
package com.cydarex.qkvideo.bean;

public class IPAddressBean {

    private String province;
    private String city_num;
    private String city_short;
    private String city;

    public String getCity() {
        return city;
    }

    public String getCity_num() {
        return city_num;
    }

    public String getCity_short() {
        return city_short;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_num(String city_num) {
        this.city_num = city_num;
    }

    public void setCity_short(String city_short) {
        this.city_short = city_short;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
