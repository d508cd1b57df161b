/*
 * Unchecked wrapper that carries another Throwable as its cause and nothing else.
 */
package com.zalvono.dschat.data.exception;

public class OGException extends RuntimeException {
    public OGException(Throwable cause) {
        super(cause);
    }
}
