/*
 * Sets up a check call of SYNO.Core.Desktop.Timeout with no parameters of its own, and reads its
 * answer as a BasicResponseVo.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

/**
 * Request for SYNO.Core.Desktop.Timeout check, which fails when the session has ended.
 */
public class ApiDesktopTimeout extends ApiRequest {
    private static final String API_NAME = "SYNO.Core.Desktop.Timeout";

    public ApiDesktopTimeout() {
        super(API_NAME);
    }

    private enum Method implements AbstractApiRequest.Method {
        CHECK;

        public String toString() {
            return "check";
        }
    }

    /**
     * Only the method is set before generateCall; no parameter is put.
     */
    public ApiRequestCall<BasicResponseVo> setAsCheck() {
        setApiMethod(Method.CHECK);
        return generateCall(BasicResponseVo.class);
    }
}
