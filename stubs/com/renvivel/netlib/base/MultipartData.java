// Stand-in for the ad SDK's net library (com.renvivel.netlib.base.MultipartData): the parts of a
// multipart body under one boundary, written into an OkHttp MultipartBody.Builder.
package com.renvivel.netlib.base;

import java.util.UUID;

import okhttp3.MultipartBody;

public class MultipartData {
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public String getBoundary() {
        return boundary;
    }

    public void writeTo(MultipartBody.Builder builder) {
        builder.setType(MultipartBody.FORM);
    }
}
