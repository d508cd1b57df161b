/*
 * Wraps a WebApiError and keeps its numeric code alongside it, so callers can classify the failure
 * by code or by the error's own predicates and read either its full text or just its message.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions;

import com.zalvono.sylib.syapi.webapi.request.WebApiError;

public class WebApiErrorException extends NetException {

    private int mErrorCode;
    private WebApiError mWebApiError;

    /**
     * The error must be non-null, since its code is read here.
     */
    public WebApiErrorException(WebApiError error) {
        mErrorCode = error.getErrorCode();
        mWebApiError = error;
    }

    /**
     * Compares the stored code to five fixed values; 29010003, 29010004 and 29010005 also become
     * NotLoginException in WebApiErrorInterpreter, so those login failures answer true here too.
     */
    public boolean isNetworkError() {
        return 29010002 == this.mErrorCode
                || 29010001 == this.mErrorCode
                || 29010003 == this.mErrorCode
                || 29010004 == this.mErrorCode
                || 29010005 == this.mErrorCode;
    }

    public boolean isNoPermissionError() {
        WebApiError webapiError = getWebApiError();
        return webapiError == null ? false : webapiError.isNoPermissionError();
    }

    @Override
    public String getMessage() {
        return mWebApiError.toString();
    }

    /**
     * Get the error message
     *
     * @return The error message
     */
    public String getErrorMessage() {
        return mWebApiError.getMessage();
    }

    public WebApiError getWebApiError() {
        return mWebApiError;
    }

}
