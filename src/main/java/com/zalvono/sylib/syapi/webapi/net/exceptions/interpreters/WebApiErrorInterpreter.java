/*
 * Converts a raw error code, or a certificate-fingerprint failure, into the exception type the
 * login interpreters expect: login-related codes become NotLoginException and others a plain
 * WebApiErrorException. The WebApiError itself is built by the ApiRequest passed in at
 * construction, using the stored Context.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.WebApiError;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;

public class WebApiErrorInterpreter {

    public static final int WEBAPI_AUTH_ERR_INVALID = 400;
    public static final int WEBAPI_AUTH_ERR_OTP_REQUIRE = 403;
    public static final int WEBAPI_AUTH_ERR_OTP_INVALID = 404;
    public static final int WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID = 405;
    public static final int WEBAPI_AUTH_ERR_OTP_ENFORCED = 406;
    public static final int WEBAPI_AUTH_ERR_MAX_TRIES = 407;

    /**
     * The certificate-mismatch code is this base plus one, 29020401, and within this class it is
     * produced only by the Exception overload below.
     */
    private static final int INERNAL_AUTH_ERR__BASE = 29020400;
    public static final int INERNAL_AUTH_ERR__CERTIFICATE_DIFFER = INERNAL_AUTH_ERR__BASE + 1;
    protected static final int INTERNAL_ERR__BASE = 29000000;

    private Context mContext;
    private ApiRequest mApiRequest;

    public WebApiErrorInterpreter(Context context, ApiRequest apiRequest) {
        mContext = context;
        mApiRequest = apiRequest;
    }

    protected final Context getContext() {
        return mContext;
    }

    protected final ApiRequest getApiRequest() {
        return mApiRequest;
    }

    /**
     * Example: 403 or 29010006 yields a NotLoginException, while 402 yields a plain
     * WebApiErrorException; either way the WebApiError comes from ApiRequest.getError for the same
     * code, and the switch only chooses the wrapper.
     */
    public WebApiErrorException interpreteAsWebApiErrorException(int errorCode) {

        Context context = getContext();
        WebApiError error = getApiRequest().getError(context, errorCode);

        switch (errorCode) {

            // internal login errors
            case 29010003:

            case 29010004:

            case 29010005:

            case 29010006:

            case WEBAPI_AUTH_ERR_INVALID:

            case WEBAPI_AUTH_ERR_OTP_REQUIRE:

            case WEBAPI_AUTH_ERR_OTP_INVALID:

            case WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID:

            case WEBAPI_AUTH_ERR_OTP_ENFORCED:

            case WEBAPI_AUTH_ERR_MAX_TRIES:

                return new NotLoginException(error);

            default:

                return new WebApiErrorException(error);
        }
    }

    /**
     * Only a CertificateFingerprintException is converted, into a NotLoginException whose error
     * uses the certificate-mismatch code and which keeps the original exception, so
     * isCertificateDiffer answers true; any other exception returns null, so callers must check
     * the result.
     */
    public WebApiErrorException interpreteAsWebApiErrorException(Exception exception) {

        Context context = mContext;
        WebApiErrorException webApiErrorException = null;

        if (exception instanceof CertificateFingerprintException) {

            WebApiError error = mApiRequest.getError(context, INERNAL_AUTH_ERR__CERTIFICATE_DIFFER);
            webApiErrorException = new NotLoginException(error,
                    (CertificateFingerprintException) exception);
        }

        return webApiErrorException;
    }
}
