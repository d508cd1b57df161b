package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * The server does not offer the named API.
 */
public class NoApiException extends NetException {
    public enum NoApiErrType {
        NO_SUCH_API
    }

    public NoApiException(NoApiErrType type, String apiName) {
        super(type + ": " + apiName);
    }
}
