/*
 * Pairs a request object with the class its result should be parsed into and a Type telling which
 * kind of HTTP call it is; the isType methods only compare that type.
 */
package com.zalvono.sylib.syapi.request;

public class RequestCall<RequestParamType, ReturnType> {

    /**
     * The constructor always overwrites this default; a null type passed in makes every isType
     * method return false.
     */
    private Type mType = Type.Normal;
    private RequestParamType mRequest;
    private Class<ReturnType> mReturnType;

    public RequestCall(Type type, RequestParamType rp, Class<ReturnType> returnType) {
        mType = type;
        mRequest = rp;
        mReturnType = returnType;
    }

    public boolean isTypeNormal() {
        return Type.Normal.equals(mType);
    }

    public boolean isTypeDownload() {
        return Type.Download.equals(mType);
    }

    public boolean isTypeUpload() {
        return Type.Upload.equals(mType);
    }

    public boolean isTypeDebug() {
        return Type.Debug.equals(mType);
    }

    public RequestParamType getRequest() {
        return mRequest;
    }

    public final Class<ReturnType> getReturnType() {
        return mReturnType;
    }

    /**
     * Type of the HTTP Request
     */
    public enum Type {
        Normal, Download, Upload, Debug
    }
}
