package com.cydarex.qkvideo.bean;

import androidx.annotation.NonNull;

/**
 * Generic paged API envelope carrying a numeric code, a message and a PageBean<T> payload.
 */
public class PageResponseBean<T> {
    private int code;
    private String msg;
    private PageBean<T> data;

    public int getCode() {
        return code;
    }

    public PageBean<T> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Success means code is exactly 0; any other code, positive or negative, reports failure.
     */
    public boolean isSuccessful() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(PageBean<T> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a three-line summary in which data is rendered by PageBean's own toString, or as
        // "null" when unset.
        return "code:" + getCode() + "\nmsg:" + getMsg() + "\ndata:" + getData();
    }
}
