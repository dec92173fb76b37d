/*
 * Write-only holder: it has no getters, so its values leave it only through serialization of its
 * fields; renaming, adding or reordering fields changes that JSON and so every device id derived
 * from it.
 */
package com.cydarex.qkvideo.bean;

/**
 * Device identity hashed (as JSON, in this field order) into the report's device id.
 */
public class BaidBean {
    private String uuid;
    private String brand;
    private String channel;
    private String device;
    private String os;
    private String version;
    private String imei;
    private String oaid;
    /**
     * A primitive, so an unset time is 0 rather than null.
     */
    private long itime;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setItime(long itime) {
        this.itime = itime;
    }
}
