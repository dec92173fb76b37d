/*
 * Describes a static creative resource, such as an image, video, zip or JSON file, together with
 * its click settings, size, play count and scale. The is* queries share one cached classification.
 * The first call runs resolveResourceType, which checks url and then type and stores the result in
 * resourceType, and later calls read that cache. Parceling writes every field, including the
 * cache, and CREATOR reads them back in the same order.
 */
package com.teltenix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.util.EcpmUtils;
import adcore.vast.model.ResourceKind;

public class VASTStaticResource implements Parcelable {

    private ResourceKind kind;
    private String staticData;
    private String cid;
    private String resourceText;
    private String type;
    private String url;
    private Clicks clicks;
    private int width;
    private int height;
    private int playTimes = 0;
    private float scale;
    /**
     * TYPE_UNSET marks that no classification has been stored yet. It is public while the concrete
     * type codes are private, so outside code sees only this marker.
     */
    public static final int TYPE_UNSET = -100;
    private static final int TYPE_ZIP = 100;
    private static final int TYPE_IMAGE = 101;
    private static final int TYPE_VIDEO = 102;
    private static final int TYPE_JSON = 103;
    private static final int TYPE_UNKNOWN = -200;
    /**
     * setUrl and setType never reset this cache. Changing either one after the first is* call
     * leaves the old classification in place.
     */
    private int resourceType = TYPE_UNSET;

    public void setCid(String value) {
        this.cid = value;
    }

    public void setStaticData(String value) {
        this.staticData = value;
    }

    public void setKind(ResourceKind kind) {
        this.kind = kind;
    }

    public void setResourceText(String resourceText) {
        this.resourceText = resourceText;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClicks(Clicks value) {
        this.clicks = value;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public float getScale() {
        return scale;
    }

    public String getStaticData() {
        return staticData;
    }

    public ResourceKind getKind() {
        return kind;
    }

    public String getCid() {
        return cid;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public String getResourceText() {
        return resourceText;
    }

    public String getUrl() {
        return url;
    }

    public Clicks getClicks() {
        return clicks;
    }

    public boolean isJson() {
        if (resourceType == TYPE_UNSET)
            resolveResourceType();
        return resourceType == TYPE_JSON;
    }

    public boolean isImage() {
        if (resourceType == TYPE_UNSET)
            resolveResourceType();
        return resourceType == TYPE_IMAGE;
    }

    /**
     * Any stored type other than TYPE_UNKNOWN counts as supported. With an empty url the type
     * stays TYPE_UNSET, so this returns true while isImage, isVideo, isZip and isJson all return
     * false.
     */
    public boolean isSupported() {
        if (resourceType == TYPE_UNSET)
            resolveResourceType();
        return resourceType != TYPE_UNKNOWN;
    }

    public boolean isVideo() {
        if (resourceType == TYPE_UNSET)
            resolveResourceType();
        return resourceType == TYPE_VIDEO;
    }

    public boolean isZip() {
        if (resourceType == TYPE_UNSET)
            resolveResourceType();
        return resourceType == TYPE_ZIP;
    }

    private void resolveResourceType() {
        // Returns without storing anything, so each later is* call tries again. A url set
        // afterwards can therefore still be classified.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The URL suffix checks run first and win over type. For example, a url ending in ".zip"
        // with type "video/mp4" resolves to TYPE_ZIP. endsWith is case-sensitive, so ".ZIP" falls
        // through to the later tests.
        if (url.endsWith(".zip")) {
            resourceType = TYPE_ZIP;
        } else if (EcpmUtils.isImageUrl(url)) {
            resourceType = TYPE_IMAGE;
        } else if (EcpmUtils.isVideoUrl(url)) {
            resourceType = TYPE_VIDEO;
        } else if (url.endsWith(".json")) {
            resourceType = TYPE_JSON;
        } else if (!TextUtils.isEmpty(type) && type.equals("file/h5_zip")) {
            // type is consulted only when the url matched none of the earlier tests. For such a
            // url, "file/h5_zip" gives TYPE_ZIP and "image/png" gives TYPE_IMAGE.
            resourceType = TYPE_ZIP;
        } else if (!TextUtils.isEmpty(type) && type.startsWith("image")) {
            resourceType = TYPE_IMAGE;
        } else if (!TextUtils.isEmpty(type) && type.startsWith("video")) {
            resourceType = TYPE_VIDEO;
        } else if (!TextUtils.isEmpty(type) && (
                type.equals("ai_implant") ||
                        type.equals("ai_follow"))) {
            resourceType = TYPE_JSON;
        } else {
            // Anything else, including a null type, is stored as TYPE_UNKNOWN, and that result is
            // cached like the others.
            resourceType = TYPE_UNKNOWN;
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields are parceled, including the cached resourceType.
        dest.writeParcelable(clicks, flags);
        dest.writeValue(kind);
        dest.writeString(staticData);
        dest.writeString(cid);
        dest.writeString(resourceText);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(playTimes);
        dest.writeFloat(scale);
        dest.writeInt(resourceType);
    }

    public static final Creator<VASTStaticResource> CREATOR = new Creator<VASTStaticResource>() {
        public VASTStaticResource createFromParcel(Parcel in) {
            VASTStaticResource resource = new VASTStaticResource();
            resource.clicks = in.readParcelable(Clicks.class.getClassLoader());
            // kind travels through writeValue and readValue, so ResourceKind must be a type that
            // Parcel.writeValue accepts. The cast relies on the value written at the same
            // position.
            resource.kind = (ResourceKind) in.readValue(ResourceKind.class.getClassLoader());
            resource.staticData = in.readString();
            resource.cid = in.readString();
            resource.resourceText = in.readString();
            resource.type = in.readString();
            resource.url = in.readString();
            resource.width = in.readInt();
            resource.height = in.readInt();
            resource.playTimes = in.readInt();
            resource.scale = in.readFloat();
            // Restoring the cached type lets the receiver skip resolveResourceType and keep the
            // sender's classification, even TYPE_UNSET.
            resource.resourceType = in.readInt();
            return resource;
        }

        public VASTStaticResource[] newArray(int size) {
            return new VASTStaticResource[size];
        }
    };

    public void setScale(float scale) {
        this.scale = scale;
    }
}
