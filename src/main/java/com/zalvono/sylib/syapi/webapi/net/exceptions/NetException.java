package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * Base of the failures of a web API call.
 */
public class NetException extends Exception {
    public NetException() {
    }

    public NetException(String message) {
        super(message);
    }
}
