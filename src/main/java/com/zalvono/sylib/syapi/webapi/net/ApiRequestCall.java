package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.sylib.syapi.request.RequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;

/**
 * A web API request with the kind of call and the class of its answer.
 */
public class ApiRequestCall<ReturnType> extends RequestCall<ApiRequest, ReturnType> {
    public ApiRequestCall(Type type, ApiRequest request, Class<ReturnType> returnType) {
        super(type, request, returnType);
    }

    /**
     * Declared here so that a raw ApiRequestCall also gives an ApiRequest.
     */
    @Override
    public ApiRequest getRequest() {
        return super.getRequest();
    }
}
