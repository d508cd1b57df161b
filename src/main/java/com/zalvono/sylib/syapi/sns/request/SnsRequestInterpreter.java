/*
 * Encodes an SNS request into an OkHttp body for both multipart and URL-encoded forms. It adds the
 * request's action as an action form field, then lets the shared interpreter write the remaining
 * parameters.
 */
package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.request.AbstractRequestInterpreter;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.SynoMultipartBuilder;

import io.reactivex.Observer;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class SnsRequestInterpreter extends AbstractRequestInterpreter<SnsRequest> {
    private static final String KEY_ACTION = "action";

    /**
     * Unwraps the call and encodes only its request; the response type plays no part in the body.
     */
    public <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> RequestBody generateRequestBody(SnsRequestCall<RequestParamsType, ResponseType> call) {
        return generateRequestBody(call.getRequest());
    }

    @Override
    protected void writeRequestToSynoMultipartBuilder(SynoMultipartBuilder builder, SnsRequest request, Observer<Long> progressListener) {
        // Written before the parameters, so action is the first part of the body.
        builder.addFormDataPart(KEY_ACTION, request.getAction());
        super.writeRequestToSynoMultipartBuilder(builder, request, progressListener);
    }

    @Override
    protected void writeRequestToFormEncodingBuilder(FormBody.Builder builder, SnsRequest request) {
        builder.add(KEY_ACTION, request.getAction());
        super.writeRequestToFormEncodingBuilder(builder, request);
    }
}
