/*
 * Unchecked exception carrying no message, cause or extra data.
 */
package com.zalvono.dschat.data.exception;

public class ChannelKeyException extends RuntimeException {
}
