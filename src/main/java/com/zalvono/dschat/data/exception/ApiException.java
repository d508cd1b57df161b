package com.zalvono.dschat.data.exception;

import com.zalvono.dschat.R;

/**
 * An error reported by a web API (or raised locally before a request), with the API name and the
 * error code. Unchecked, so it can be thrown inside Rx functions.
 */
public class ApiException extends RuntimeException {
    private final String api;
    private final int error;

    public ApiException(String api, int error, String message) {
        super(message);
        this.api = api;
        this.error = error;
    }

    public String apiName() {
        return api;
    }

    public int getError() {
        return error;
    }

    /**
     * The text shown for this error; Auth codes follow the login error meanings.
     */
    public int getResId() {
        if ("SYNO.API.Auth".equals(api)) {
            switch (error) {
                case 401: return R.string.error_user_is_disabled;
                case 403:
                case 404: return R.string.error_otp_incorrect;
                case 406: return R.string.error_otp_enforced;
                case 407: return R.string.error_max_tries;
                case 408:
                case 409: return R.string.error_pwd_expired;
                case 410: return R.string.error_pwd_must_change;
                case 411: return R.string.user_acnt_locked;
                default: return R.string.error_auth;
            }
        }
        switch (error) {
            case 105:
            case 119: return R.string.session_expired_login_again;
            case 402: return R.string.error_post_not_found;
            case 414: return R.string.error_server_db_migrating;
            case 504: return R.string.error_user_is_disabled;
            default: return R.string.error_unknown;
        }
    }

}
