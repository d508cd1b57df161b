/*
 * Unchecked exception with no message or data; its type alone carries the meaning.
 */
package com.zalvono.dschat.data.exception;

public class HttpsRequiredException extends RuntimeException {
}
