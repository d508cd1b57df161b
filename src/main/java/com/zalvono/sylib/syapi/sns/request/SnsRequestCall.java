package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.request.RequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;

/**
 * A push notification request with the class of its answer.
 */
public class SnsRequestCall<RequestType extends SnsRequest, ResponseType extends SnsResponseVo>
        extends RequestCall<RequestType, ResponseType> {
    public SnsRequestCall(RequestType request, Class<ResponseType> responseType) {
        super(Type.Normal, request, responseType);
    }
}
