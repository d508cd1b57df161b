/*
 * Describes one failed web API call: its API name, method, numeric code and a user-facing message.
 * Builder maps codes to handlers registered by the app. When it builds an error, it uses the
 * handler's message or, if none is registered, a localized generic message that includes the code.
 * The predicate methods group codes so callers can branch on login, OTP, password and relay cases.
 */
package com.zalvono.sylib.syapi.webapi.request;

import android.content.Context;

import com.zalvono.sylib.syapi_common.R;

import java.util.HashMap;
import java.util.Map;

public class WebApiError {

    /**
     * Internal codes are offsets from this base; CERTIFICATE_DIFFER is 29020401.
     */
    private static final int INERNAL_AUTH_ERR__BASE = 29020400;
    public static final int INERNAL_AUTH_ERR__CERTIFICATE_DIFFER = INERNAL_AUTH_ERR__BASE + 1;
    
    private String mApiName;
    private String mMethodName;
    private int mErrorCode;
    private String mMessage;

    public static final int WEBAPI_AUTH_ERR_INVALID = 400;
    public static final int WEBAPI_AUTH_ERR_DISABLED = 401;
    public static final int WEBAPI_AUTH_ERR_PRIVILEGE = 402;
    public static final int WEBAPI_AUTH_ERR_OTP_REQUIRE = 403;
    public static final int WEBAPI_AUTH_ERR_OTP_INVALID = 404;
    public static final int WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID = 405;
    public static final int WEBAPI_AUTH_ERR_OTP_ENFORCED = 406;
    public static final int WEBAPI_AUTH_ERR_MAX_TRIES = 407;
    public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE = 408;
    public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED = 409;
    public static final int WEBAPI_AUTH_ERR_PWD_MUST_CHANGE = 410;
    public static final int WEBAPI_AUTH_ERR_ACC_LOCKED = 411;


    private WebApiError(String apiName, String methodName, int errorCode, String message) {
        mApiName = apiName;
        mMethodName = methodName;
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Lets the message be replaced after building; the code and request names stay fixed.
     */
    public void setMessage(String msg) {
        mMessage = msg;
    }

    /**
     * True for the certificate-differ code, 105, 119, 160, 400, 403, 404, 406 and 407. It is false
     * for 401, 402, 405 and 408 to 411.
     */
    public boolean isLoginError() {
        return isCertificateDiffer() || isNoPermissionError() || isAuthFail() || isOTPError() || isMaxTries();
    }

    public boolean isCertificateDiffer() {
        return getErrorCode() == INERNAL_AUTH_ERR__CERTIFICATE_DIFFER;
    }

    public boolean isRelayTunnelDisabled() {
        return getErrorCode() == 29010003;
    }

    public boolean isQuickConnectIdNotFound() {
        return getErrorCode() == 29010004;
    }

    public boolean isQuickConnectNoServerInfo() {
        return getErrorCode() == 29010005;
    }

    public boolean isRelayOthers() {
        return getErrorCode() == 29010006;
    }

    public boolean isNoPermissionError() {
        return getErrorCode() == 105 || getErrorCode() == 119 || getErrorCode() == 160;
    }

    public boolean isAuthFail() {
        return getErrorCode() == WEBAPI_AUTH_ERR_INVALID;
    }

    /**
     * Covers 403, 404 and 406; 405, the portal port error, is not part of this group.
     */
    public boolean isOTPError() {
        return isOtpRequire() || isOtpInvalid() || isOtpForced();
    }

    public boolean isOtpRequire() {
        return getErrorCode() == WEBAPI_AUTH_ERR_OTP_REQUIRE;
    }

    public boolean isOtpInvalid() {
        return getErrorCode() == WEBAPI_AUTH_ERR_OTP_INVALID;
    }

    public boolean isInvalidPortalPort() {
        return getErrorCode() == WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID;
    }

    public boolean isOtpForced() {
        return getErrorCode() == WEBAPI_AUTH_ERR_OTP_ENFORCED;
    }

    //consecutive login failures
    public boolean isMaxTries() {
        return getErrorCode() == WEBAPI_AUTH_ERR_MAX_TRIES;
    }

    public boolean isPwdExpiredCantChange() {
        return getErrorCode() == WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE;
    }

    public boolean isPwdExpired() {
        return getErrorCode() == WEBAPI_AUTH_ERR_PWD_EXPIRED;
    }

    public boolean isPwdMustChange() {
        return getErrorCode() == WEBAPI_AUTH_ERR_PWD_MUST_CHANGE;
    }

    public boolean isAccLocked() {
        return getErrorCode() == WEBAPI_AUTH_ERR_ACC_LOCKED;
    }

    @Override
    public String toString() {
        // For example, code 400 from method "get" of SYNO.Personal.Notification.Token prints
        // "Error(400) by request(SYNO.Personal.Notification.Token, get)".
        return String.format("Error(%d) by request(%s, %s)", getErrorCode(), mApiName, mMethodName);
    }

    public static class Builder {
        /**
         * Keyed by error code. Duplicate registration is caught only by an assert; with assertions
         * disabled, the later handler replaces the earlier one.
         */
        Map<Integer, ErrorHandler> mErrorHandlerMap = new HashMap<>();
        private Context mContext;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, and uses it for every
            // string lookup.
            mContext = context.getApplicationContext();
        }

        /**
         * The resource id is resolved to text immediately, so the message is fixed in the locale
         * active at registration.
         */
        public Builder registerError(int errorCode, int message) {
            assert !mErrorHandlerMap.containsKey(errorCode);
            mErrorHandlerMap.put(errorCode, new FixMessageErrorHandler(mContext.getString(message)));
            return this;
        }

        public Builder registerError(int errorCode, ErrorHandler handler) {
            assert handler != null;
            assert !mErrorHandlerMap.containsKey(errorCode);
            mErrorHandlerMap.put(errorCode, handler);
            return this;
        }


        /**
         * Starts from the error_with_code resource formatted with the code. A registered, non-null
         * handler replaces that text, and it is asked for its message on every build.
         */
        public WebApiError build(AbstractApiRequest apiRequest, int errorCode) {
            String apiName = apiRequest.getApiName();
            String requestMethod = apiRequest.getMethod();

            String message = mContext.getString(R.string.error_with_code, errorCode);
            if (mErrorHandlerMap.containsKey(errorCode)) {
                ErrorHandler handler = mErrorHandlerMap.get(errorCode);
                if (handler != null)
                    message = handler.getErrorMessage();
            }
            return new WebApiError(apiName, requestMethod, errorCode, message);
        }
    }

    public interface ErrorHandler {
        String getErrorMessage();
    }


    /**
     * Returns the same string every time. Its constructor is package-private, so outside this
     * package it is created only through registerError with a resource id.
     */
    public static class FixMessageErrorHandler implements ErrorHandler {
        String mErrorMessage;

        FixMessageErrorHandler(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        @Override
        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
