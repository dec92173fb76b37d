package com.cydarex.qkvideo.bean;

import java.io.Serializable;

/**
 * The device's located place, cached by CacheStore: city code, province, city, coordinates, the
 * kind of fix (type: 1 device fix, others from IP look-ups), the IP it was made for and when it
 * was made (time in ms; -1 = set by hand in the debug popup).
 */
public class LocationBean implements Serializable {
    private long time;
    private int type;
    private String ip;
    private String province;
    private String city;
    private String cityCode;
    private double latitude;
    private double longitude;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
