/*
 * Describes one VAST media file: its value, delivery, MIME type, bitrate, dimensions, scaling
 * flags, API framework, click settings and a position index, all filled through setters. As a
 * Parcelable it carries only value and clicks across a Parcel. CREATOR builds the object with the
 * no-argument constructor and assigns those two fields directly.
 */
package com.teltenix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigInteger;

public class VASTMediaFile implements Parcelable {
    public String value;
    private String id;
    private String delivery;
    private String type;
    /**
     * Bitrate and dimensions use BigInteger, and the two flags use Boolean. Each can be null when
     * no value was set, so callers must check before unboxing or comparing.
     */
    private BigInteger bitrate;
    private BigInteger width;
    private BigInteger height;
    private Boolean scalable;
    private Boolean maintainAspectRatio;
    private String apiFramework;
    private Clicks clicks;
    private int index;

    public VASTMediaFile() {
        super();
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public BigInteger getBitrate() {
        return bitrate;
    }

    public String getDelivery() {
        return delivery;
    }

    public int getIndex() {
        return index;
    }

    public BigInteger getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Clicks getClicks() {
        return clicks;
    }

    public BigInteger getWidth() {
        return width;
    }

    /**
     * Returns true only when clicks exists and its click-through string is non-empty. A null
     * Clicks, or a null or empty click-through, gives false.
     */
    public boolean hasClickThrough() {
        Clicks clicks = this.clicks;
        if (clicks == null) {
            return false;
        }
        String clickThrough = clicks.getClickThrough();
        return !TextUtils.isEmpty(clickThrough);
    }

    public Boolean getMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public Boolean getScalable() {
        return scalable;
    }

    public void setApiFramework(String value) {
        this.apiFramework = value;
    }

    public void setBitrate(BigInteger value) {
        this.bitrate = value;
    }

    @Override
    public String toString() {
        return "MediaFile [value=" + value + ", id=" + id + ", delivery=" + delivery
                + ", type=" + type + ", bitrate=" + bitrate + ", width=" + width
                + ", height=" + height + ", scalable=" + scalable + ", maintainAspectRatio="
                + maintainAspectRatio + ", apiFramework=" + apiFramework + "]";
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHeight(BigInteger value) {
        this.height = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setMaintainAspectRatio(Boolean value) {
        this.maintainAspectRatio = value;
    }

    public void setScalable(Boolean value) {
        this.scalable = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setClicks(Clicks value) {
        this.clicks = value;
    }

    public void setDelivery(String value) {
        this.delivery = value;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only value and clicks are written. id, delivery, type, bitrate, width, height, both
        // flags, apiFramework and index come back null or 0 after a round trip. Any field written
        // here must also be read in createFromParcel at the same position.
        dest.writeString(value);
        dest.writeParcelable(clicks, flags);
    }

    public static final Creator<VASTMediaFile> CREATOR = new Creator<VASTMediaFile>() {
        public VASTMediaFile createFromParcel(Parcel in) {

            VASTMediaFile mediaFile = new VASTMediaFile();
            mediaFile.value = in.readString();

            // Reads clicks with the Clicks class loader so the Parcel can instantiate that
            // Parcelable. The read comes after value to match the write order.
            mediaFile.clicks = in.readParcelable(Clicks.class.getClassLoader());

            return mediaFile;
        }

        public VASTMediaFile[] newArray(int size) {
            return new VASTMediaFile[size];
        }
    };
}
