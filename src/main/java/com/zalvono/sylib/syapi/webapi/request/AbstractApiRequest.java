package com.zalvono.sylib.syapi.webapi.request;

import android.content.Context;

import com.zalvono.sylib.syapi.request.AbstractRequest;
import com.zalvono.sylib.syapi.webapi.net.Api;

/**
 * A request of one web API: its name, the chosen method and how its version is chosen (by default
 * the highest version the server offers). It carries the tag its HTTP call is sent with, so the
 * call can be cancelled.
 */
public abstract class AbstractApiRequest extends AbstractRequest {

    /**
     * A method of the API; toString gives the name sent.
     */
    public interface Method {
    }

    private static final VersionComputer MAX_VERSION_COMPUTER = new VersionComputer() {
        @Override
        public int computeVersion(Api api) {
            return api.getMaxVersion();
        }
    };

    protected final String mApiName;
    protected final VersionComputer mVersionComputer;
    private Method mMethod;
    private Object mTag;
    private volatile boolean mCanceled;
    private String mDownloadFileName;

    protected AbstractApiRequest(String apiName) {
        this(apiName, MAX_VERSION_COMPUTER);
    }

    protected AbstractApiRequest(String apiName, boolean forJsonFormat) {
        this(apiName, MAX_VERSION_COMPUTER);
        setForJsonFormat(forJsonFormat);
    }

    protected AbstractApiRequest(String apiName, VersionComputer versionComputer) {
        mApiName = apiName;
        mVersionComputer = versionComputer;
        generateRequestParams();
    }

    /**
     * Sets up mRequestParams; called once by the constructor.
     */
    protected abstract void generateRequestParams();

    public final String getApiName() {
        return mApiName;
    }

    protected final void setApiMethod(Method method) {
        mMethod = method;
    }

    public final String getMethod() {
        return mMethod == null ? null : mMethod.toString();
    }

    public WebApiError getError(Context context, int errorCode) {
        return new WebApiError.Builder(context).build(this, errorCode);
    }

    public final void tag(Object tag) {
        mTag = tag;
    }

    public final Object getTag() {
        return mTag;
    }

    public final void setCanceled() {
        mCanceled = true;
    }

    public final boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Where a download call stores the file.
     */
    public final String getDownloadFileName() {
        return mDownloadFileName;
    }
}
