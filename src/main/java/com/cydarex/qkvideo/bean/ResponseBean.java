package com.cydarex.qkvideo.bean;

import androidx.annotation.NonNull;

/**
 * Envelope of every backend answer: {"code": 0, "msg": "...", "data": ...}.
 */
public class ResponseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 0 means success, as for PageResponseBean.
     */
    public boolean isSuccessful() {
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "code:" + getCode() + "\nmsg:" + getMsg() + "\ndata:" + getData();
    }
}
