/*
 * Wraps OkHttp's MultipartBody.Builder in chainable calls: set the type, add text or file parts in
 * the order they should appear, then build the body once.
 */
package com.zalvono.sylib.syapi.webapi.net;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a multipart body: text parts without a content type, file parts with a file name.
 */
public class SynoMultipartBuilder {
    /**
     * Exposed here so callers can choose multipart/form-data without using MultipartBody
     * themselves.
     */
    public static final MediaType FORM = MultipartBody.FORM;

    private final MultipartBody.Builder mBuilder = new MultipartBody.Builder();

    public SynoMultipartBuilder type(MediaType type) {
        mBuilder.setType(type);
        return this;
    }

    public SynoMultipartBuilder addFormDataPart(String name, String value) {
        mBuilder.addFormDataPart(name, value);
        return this;
    }

    public SynoMultipartBuilder addFormDataPart(String name, String fileName, RequestBody body) {
        mBuilder.addFormDataPart(name, fileName, body);
        return this;
    }

    /**
     * OkHttp's builder throws if no part was added.
     */
    public RequestBody build() {
        return mBuilder.build();
    }
}
