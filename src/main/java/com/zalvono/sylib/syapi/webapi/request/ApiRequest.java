/*
 * Serves as the base for web API requests. It adds a per-request map of extra data that is kept
 * apart from the request parameters, such as an encryption cipher. It resolves the version to send
 * by looking the API name up in an ApiRetriever and passing the result to the version computer. It
 * wraps itself in an ApiRequestCall of a chosen type, and the plain generateCall(Class) uses the
 * Normal type.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.request.RequestParams;
import com.zalvono.sylib.syapi.webapi.net.Api;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ApiRetriever;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest extends AbstractApiRequest {

    private static String EXTRA_DATA_KEY__ENCRYPTION_CIPHER = "encryption_cipher";

    /**
     * Holds side data for this request, never added to its parameters; a key that was never put
     * reads back as null.
     */
    private Map<String, Object> mExtraDataMap;

    protected ApiRequest(String apiName) {
        super(apiName);
        mExtraDataMap = new HashMap<>();
    }

    protected ApiRequest(String apiName, boolean forJsonFormat) {
        super(apiName, forJsonFormat);
        mExtraDataMap = new HashMap<>();
    }

    protected ApiRequest(String apiName, VersionComputer versionComputer) {
        super(apiName, versionComputer);
        mExtraDataMap = new HashMap<>();
    }

    @Override
    protected void generateRequestParams() {
        // Replaces any earlier parameters with a new, empty RequestParams.
        mRequestParams = new RequestParams();
    }

    /**
     * The assert only fires with assertions enabled; otherwise a null lookup result goes to
     * computeVersion as is.
     */
    int retriveVersion(ApiRetriever retriever) {
        Api api = retriever.retrive(mApiName);
        assert api != null;
        int apiVer = mVersionComputer.computeVersion(api);
        return apiVer;
    }

    /**
     * A no-op hook; ApiRequestInterpreter calls it before retriveVersion, so subclasses can fetch
     * what they need first.
     */
    void prepare(ApiRetriever retriever) {}

    protected final <T> ApiRequestCall<T> generateCall(Class<T> vo) {
        return generateNormalCall(vo);
    }

    protected final <T> ApiRequestCall<T> generateCall(ApiRequestCall.Type requestType, Class<T> vo) {
        return new ApiRequestCall<>(requestType, this, vo);
    }

    protected final <T> ApiRequestCall<T> generateNormalCall(Class<T> vo) {
        return generateCall(ApiRequestCall.Type.Normal, vo);
    }

    protected final <T> ApiRequestCall<T> generateDownloadCall(Class<T> vo) {
        return generateCall(ApiRequestCall.Type.Download, vo);
    }

    protected final <T> ApiRequestCall<T> generateUploadCall(Class<T> vo) {
        return generateCall(ApiRequestCall.Type.Upload, vo);
    }

    protected final <T> ApiRequestCall<T> generateDebugCall(Class<T> vo) {
        return generateCall(ApiRequestCall.Type.Debug, vo);
    }

    public final void putExtraData(String key, Object value) {
        mExtraDataMap.put(key, value);
    }

    public final Object getExtraData(String key) {
        return mExtraDataMap.get(key);
    }

    /**
     * The cipher is stored under the "encryption_cipher" key, so a putExtraData call with that key
     * replaces it.
     */
    public final <T> void putEncryptionCipher(T encryptionCipher) {
        putExtraData(EXTRA_DATA_KEY__ENCRYPTION_CIPHER, encryptionCipher);

    }

    /**
     * The cast is unchecked, so a mismatched T surfaces as ClassCastException where the caller
     * assigns the result.
     */
    public final <T> T getEncryptionCipher() {
        return (T)getExtraData(EXTRA_DATA_KEY__ENCRYPTION_CIPHER);

    }

}
