/*
 * Immutable carrier for an authentication failure; the private constructor leaves error() as the
 * only factory, which pairs ACTION_ERROR with the supplied ApiException in public final fields.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.exception.ApiException;

public class AuthEvent {

    public static final String ACTION_ERROR = "error";

    public final String action;
    public final ApiException exception;

    private AuthEvent(String action, ApiException exception) {
        this.action = action;
        this.exception = exception;
    }

    public static AuthEvent error(ApiException exception) {
        return new AuthEvent(ACTION_ERROR, exception);
    }
}
