package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;

/**
 * Request for SYNO.API.Info query, always at version 1.
 */
public class ApiInfo extends ApiRequest {
    private static final String API_NAME = "SYNO.API.Info";
    private static final String PARAM_KEY__QUERY = "query";

    public ApiInfo() {
        super(API_NAME, new SimpleVersionComputer(1));
    }

    private enum Method implements AbstractApiRequest.Method {
        QUERY;

        public String toString() {
            return "query";
        }
    }

    /**
     * Asks for every API the server offers.
     */
    public ApiRequestCall<ApiResponseVo> setAsQuery() {
        return setAsQuery("all");
    }

    /**
     * Asks only for SYNO.API.Info itself, which tells whether a server answers at all.
     */
    public ApiRequestCall<ApiResponseVo> setAsQuerySelf() {
        return setAsQuery(API_NAME);
    }

    private ApiRequestCall<ApiResponseVo> setAsQuery(String query) {
        setApiMethod(Method.QUERY);
        putParam(PARAM_KEY__QUERY, query);
        return generateCall(ApiResponseVo.class);
    }
}
