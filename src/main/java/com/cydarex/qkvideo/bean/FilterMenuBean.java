/*
 * Carries a filter tab and its categories across a Parcel. Each class's Parcel constructor reads
 * fields in the exact order its writeToParcel writes them, and the outer list is rebuilt through
 * ListBean.CREATOR; the CREATOR fields are what the platform uses to recreate instances.
 */
package com.cydarex.qkvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter tab of the screening page (a video type): name, code, and its categories.
 */
public class FilterMenuBean implements Parcelable {
    private String name;
    private String code;
    private List<ListBean> list;

    public FilterMenuBean() {
    }

    /**
     * Must read name, code, list in the order writeToParcel writes them, or fields are swapped or
     * misread.
     */
    protected FilterMenuBean(Parcel in) {
        name = in.readString();
        code = in.readString();
        // A list written as null comes back null, which getList covers.
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * A null list yields a new empty list on each call, so items added to it are not kept.
     */
    public List<ListBean> getList() {
        return list == null ? new ArrayList<ListBean>() : list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterMenuBean> CREATOR = new Creator<FilterMenuBean>() {
        @Override
        public FilterMenuBean createFromParcel(Parcel in) {
            return new FilterMenuBean(in);
        }

        @Override
        public FilterMenuBean[] newArray(int size) {
            return new FilterMenuBean[size];
        }
    };

    /**
     * A category of a filter tab: name and code.
     */
    public static class ListBean implements Parcelable {
        private String name;
        private String code;

        public ListBean() {
        }

        /**
         * Same order as its writeToParcel: name, then code.
         */
        protected ListBean(Parcel in) {
            name = in.readString();
            code = in.readString();
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(code);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Also used by the outer class to read its typed list.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
