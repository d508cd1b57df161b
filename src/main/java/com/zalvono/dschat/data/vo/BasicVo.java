package com.zalvono.dschat.data.vo;

import com.google.gson.JsonElement;

/**
 * Envelope of every web API answer. A present error marks a failure (VoUtil.validate).
 */
public class BasicVo {
    public boolean success;
    public ErrorCodeVo error;

    public static class ErrorCodeVo {
        public int code;
        /** Any JSON value; only its text is shown. */
        public JsonElement errors;
    }
}
