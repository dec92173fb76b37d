/*
 * Stand-in for the SSP vendor's task/http library (com.cyvenor.task.http): the form fields and
 * files of a multipart upload, written into an OkHttp MultipartBody.Builder.
 */
package com.cyvenor.task.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiParts {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<Part> parts = new ArrayList<>();

    /** A text field; used by the imgo ReportParamsData stand-in. */
    public void put(String name, String value) {
        parts.add(new Part(name, value, null, null));
    }

    /** A file field; {@code file} is only the source of {@code data}. */
    public void put(String name, String fileName, byte[] data, File file) {
        parts.add(new Part(name, null, fileName != null ? fileName : (file != null ? file.getName() : name), data != null ? data : new byte[0]));
    }

    public String getBoundary() {
        return boundary;
    }

    public void writeTo(MultipartBody.Builder builder) {
        builder.setType(MultipartBody.FORM);
        for (Part p : parts) {
            if (p.data == null) {
                builder.addFormDataPart(p.name, p.value == null ? "" : p.value);
            } else {
                builder.addFormDataPart(p.name, p.fileName, RequestBody.create(p.data, OCTET_STREAM));
            }
        }
    }

    private static final class Part {
        final String name;
        final String value;
        final String fileName;
        final byte[] data;

        Part(String name, String value, String fileName, byte[] data) {
            this.name = name;
            this.value = value;
            this.fileName = fileName;
            this.data = data;
        }
    }
}
