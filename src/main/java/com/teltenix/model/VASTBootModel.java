/*
 * Holds the impression and click URLs, media file, jump settings, duration and backup URLs of a
 * boot ad, and carries them between Android components as a Parcelable. A Parcel is read by
 * position, so writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. CREATOR sends each unparcel through that constructor.
 */
package com.teltenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VASTBootModel implements Parcelable {

    /**
     * These start as an empty list and empty strings, so a freshly built model can be appended to
     * or printed without null checks. The Parcel constructor overwrites all three with whatever
     * was written, and that can include null.
     */
    public List<String> impressions = new ArrayList<String>();

    public String clickTracking = "";

    public String mediaFile = "";

    public List<String> clicks;

    public String jumpType;

    public List<String> jumpValues;

    public int duration;
    public List<String> backupUrl;

    public String clickThroughUrl;
    public String deepLinkUrl;

    public String appDownloadUrl;
    public String jumpUrl; // 跳转链接

    public String updateUrl;

    public VASTBootModel() {

    }

    @Override
    public String toString() {
        // Prints only part of the state. clickThroughUrl, deepLinkUrl, appDownloadUrl and jumpUrl
        // are left out, so this string does not show everything that gets parceled.
        return "VASTBootModel{" +
                "impression=" + impressions +
                ", clickTracking='" + clickTracking + '\'' +
                ", mediaFile='" + mediaFile + '\'' +
                ", click=" + clicks +
                ", jump_type='" + jumpType + '\'' +
                ", jump_val=" + jumpValues +
                ", update_url='" + updateUrl + '\'' +
                ", duration=" + duration +
                ",backupUrl=" + backupUrl +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(impressions);
        dest.writeString(clickTracking);
        dest.writeString(mediaFile);
        dest.writeStringList(clicks);
        dest.writeString(clickThroughUrl);
        dest.writeString(deepLinkUrl);

        dest.writeString(appDownloadUrl);

        dest.writeString(jumpUrl);
        dest.writeString(jumpType);
        dest.writeStringList(jumpValues);
        dest.writeString(updateUrl);
        dest.writeInt(duration);
        dest.writeStringList(backupUrl);
    }

    public static final Creator<VASTBootModel> CREATOR = new Creator<VASTBootModel>() {
        public VASTBootModel createFromParcel(Parcel in) {
            return new VASTBootModel(in);
        }

        public VASTBootModel[] newArray(int size) {
            return new VASTBootModel[size];
        }
    };

    /**
     * Reads fields back in the order writeToParcel wrote them: jumpUrl comes before jumpType, and
     * duration is an int between updateUrl and backupUrl. Adding or moving a field on only one
     * side shifts every later read.
     */
    public VASTBootModel(Parcel in) {
        impressions = in.createStringArrayList();
        clickTracking = in.readString();
        mediaFile = in.readString();
        clicks = in.createStringArrayList();
        clickThroughUrl = in.readString();
        deepLinkUrl = in.readString();
        appDownloadUrl = in.readString();
        jumpUrl = in.readString();

        jumpType = in.readString();
        jumpValues = in.createStringArrayList();
        updateUrl = in.readString();
        duration = in.readInt();
        backupUrl = in.createStringArrayList();
    }

}
