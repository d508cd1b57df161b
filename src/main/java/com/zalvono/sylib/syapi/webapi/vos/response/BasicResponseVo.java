/*
 * Shared base for response objects: a success flag, the api name, method and version, and an error
 * object carrying an integer code.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class BasicResponseVo {

    /**
     * Only success and error have getters, so api, method and version cannot be read outside this
     * class.
     */
    private boolean success;
    private String api;
    private String method;
    private int version;

    private ErrorCodeVo error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorCodeVo getError() {
        return error;
    }

    public static class ErrorCodeVo {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
