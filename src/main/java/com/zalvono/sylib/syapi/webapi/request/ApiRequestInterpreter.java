/*
 * Turns an ApiRequest into an OkHttp request body. generateRequestBody first calls prepare, then
 * resolves the version into mVersion, then hands off to the base interpreter. Both write overrides
 * put api, version and method fields ahead of the request's own parameters. When an
 * EncryptionCipherData has been set, the form-encoded path replaces most parameters with the
 * cipher's output. mVersion is shared between generateRequestBody and the write methods, so it
 * holds the version of the last request prepared by this interpreter. computeQuery renders a body
 * into a string.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.google.gson.JsonElement;
import com.zalvono.sylib.syapi.request.AbstractRequestInterpreter;
import com.zalvono.sylib.syapi.request.RequestParamAttributes;
import com.zalvono.sylib.syapi.request.RequestParams;
import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.net.ApiRetriever;
import com.zalvono.sylib.syapi.webapi.net.SynoMultipartBuilder;

import io.reactivex.Observer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public class ApiRequestInterpreter extends AbstractRequestInterpreter<ApiRequest> {
    private static final String API = "api";
    private static final String VERSION = "version";
    private static final String METHOD = "method";
    private ApiRetriever mApiRetriever;

    /**
     * Written by generateRequestBody and read by both write methods as the "version" field.
     */
    private int mVersion;
    /**
     * Null means parameters are written unencrypted; it stays set for every later request until
     * replaced.
     */
    private EncryptionCipherData mEncryptionCipherData;

    public ApiRequestInterpreter(ApiRetriever retriever) {
        mApiRetriever = retriever;
    }

    public void setForEncryption(EncryptionCipherData encryptionCipherData) {
        mEncryptionCipherData = encryptionCipherData;
    }

    @Override
    public RequestBody generateRequestBody(ApiRequest request) {
        return generateRequestBody(request, null);
    }

    @Override
    public RequestBody generateRequestBody(ApiRequest request, Observer<Long> progressObserver) {
        // The write overrides read mVersion, so prepare and the version lookup both run before
        // delegating.
        request.prepare(mApiRetriever);
        mVersion = request.retriveVersion(mApiRetriever);
        return super.generateRequestBody(request, progressObserver);
    }

    /**
     * Writes the whole body into memory. An IOException is only printed, and whatever was flushed
     * so far is returned, possibly an empty string. The bytes are decoded with the platform
     * default charset.
     */
    public String computeQuery(ApiRequest apiRequestCall) {
        RequestBody requestBody = generateRequestBody(apiRequestCall);

        OutputStream outputStream = new ByteArrayOutputStream();
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(outputStream));
        try {
            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream.toString();
    }

    @Override
    protected void writeRequestToSynoMultipartBuilder(SynoMultipartBuilder builder, ApiRequest request, Observer<Long> progressObserver) {
        builder.addFormDataPart(API, request.getApiName());
        builder.addFormDataPart(VERSION, Integer.toString(mVersion));
        builder.addFormDataPart(METHOD, request.getMethod());

        super.writeRequestToSynoMultipartBuilder(builder, request, progressObserver);
    }

    @Override
    protected void writeRequestToFormEncodingBuilder(FormBody.Builder builder, ApiRequest request) {
        builder.add(API, request.getApiName());
        builder.add(VERSION, Integer.toString(mVersion));
        builder.add(METHOD, request.getMethod());

        boolean jsonFormat = request.isForJsonFormat();
        RequestParams finalRequestParams = null;
        boolean encryptRequestParams = mEncryptionCipherData != null;

        if (encryptRequestParams) {
            finalRequestParams = new RequestParams();
            // The time goes to the cipher in whole seconds; for example 5,500 ms gives 5.
            int currentTimeInSeconds = (int) (System.currentTimeMillis() / 1000);
            List<Map.Entry<String, String>> paramsEntryList = new ArrayList<>();
            // Parameters marked keep-plain are copied as JsonElement values. All others are turned
            // into strings, honoring jsonFormat, and gathered for encryption in one batch.
            for (Map.Entry<String, JsonElement> entry : request.getRequestParams().getParamsCopy().entrySet()) {
                String paramKey = entry.getKey();
                JsonElement paramValueElement = entry.getValue();
                RequestParamAttributes attributes = request.getParamAttributes(paramKey);
                boolean isToKeepPlainValue = attributes != null && attributes.isToKeepPlainInEncryption();
                if (isToKeepPlainValue) {
                    finalRequestParams.putParam(paramKey, paramValueElement);
                } else {
                    String paramValue = interpreteJsonValue(paramValueElement, jsonFormat);
                    paramsEntryList.add(new AbstractMap.SimpleEntry<>(paramKey, paramValue));
                }
            }

            // The cipher's output entries are added after the plain ones, and their keys and count
            // are whatever encrypt returns.
            List<Map.Entry<String, String>> encryptedParamEntryList = mEncryptionCipherData.encrypt(paramsEntryList, currentTimeInSeconds);
            for (Map.Entry<String, String> encryptedEntry : encryptedParamEntryList) {
                finalRequestParams.putParam(encryptedEntry.getKey(), encryptedEntry.getValue());
            }
        } else {
            finalRequestParams = request.getRequestParams();
        }

        if (encryptRequestParams) {
            // We encrypt value into string, so here doesn't turn to json format anymore.
            super.writeToFormEncodingBuilder(finalRequestParams, builder, false);
        } else {
            // Unencrypted parameters keep the request's own JSON-format setting.
            super.writeToFormEncodingBuilder(finalRequestParams, builder, jsonFormat);
        }
    }

}
