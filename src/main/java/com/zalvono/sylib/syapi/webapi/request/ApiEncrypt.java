/*
 * Sets up a getinfo call of SYNO.API.Encryption with no parameters of its own, and reads its
 * answer as an EncryptionGetInfoResponseVo.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;

/**
 * Request for SYNO.API.Encryption getinfo, which gives the cipher parameters of the login.
 */
public class ApiEncrypt extends ApiRequest {
    private static final String API_NAME = "SYNO.API.Encryption";

    public ApiEncrypt() {
        super(API_NAME);
    }

    private enum Method implements AbstractApiRequest.Method {
        GET_INFO;

        public String toString() {
            return "getinfo";
        }
    }

    /**
     * Only the method is set, so the answer depends on the server alone.
     */
    public ApiRequestCall<EncryptionGetInfoResponseVo> setAsGetInfo() {
        setApiMethod(Method.GET_INFO);
        return generateCall(EncryptionGetInfoResponseVo.class);
    }
}
