/*
 * Two int status codes: OK is 0 and ERROR is 1.
 */
package com.zalvono.dschat.data.model;

public class Result {
    public static final int OK = 0;
    public static final int ERROR = 1;
}
