/*
 * Unchecked exception holding only the message string passed to its constructor.
 */
package com.zalvono.dschat.data.exception;

public class SodiumException extends RuntimeException {
    public SodiumException(String message) {
        super(message);
    }
}
