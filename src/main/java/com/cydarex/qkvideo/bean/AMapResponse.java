/*
 * Holds one location-lookup reply as seven plain string fields, each with a getter and setter and
 * no other logic. Values that look numeric in the sample above, such as status, infocode and
 * adcode, stay strings here, so any caller comparing or parsing them must do so itself.
 */
package com.cydarex.qkvideo.bean;

public class AMapResponse {

    /**
     * status : 1
     * info : OK
     * infocode : 10000
     * province : 广东省
     * city : 深圳市
     * adcode : 440300
     * rectangle : 113.751802,22.440383;114.418236,22.840269
     */

    private String status;
    private String info;
    private String infocode;
    private String province;
    private String city;
    private String adcode;
    /**
     * Kept as one raw string. In the sample it holds two coordinate pairs split by a semicolon,
     * and nothing in this class splits or parses it.
     */
    private String rectangle;

    public String getAdcode() {
        return adcode;
    }

    public String getCity() {
        return city;
    }

    public String getInfo() {
        return info;
    }

    public String getInfocode() {
        return infocode;
    }

    public String getProvince() {
        return province;
    }

    public String getRectangle() {
        return rectangle;
    }

    public String getStatus() {
        return status;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRectangle(String rectangle) {
        this.rectangle = rectangle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
