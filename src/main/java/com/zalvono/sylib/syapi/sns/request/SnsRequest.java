/*
 * Base for requests to the push service. A subclass sets its action with setAction and fills the
 * parameters created in the constructor. generateCall then wraps the request, together with its
 * response class, in an SnsRequestCall.
 */
package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.request.AbstractRequest;
import com.zalvono.sylib.syapi.request.RequestParams;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;

/**
 * A request to the push notification service: an action and its parameters.
 */
public class SnsRequest extends AbstractRequest {
    private String mAction;

    public SnsRequest(boolean forJsonFormat) {
        // Each request starts with its own empty parameter set in the inherited field.
        mRequestParams = new RequestParams();
        setForJsonFormat(forJsonFormat);
    }

    protected final void setAction(String action) {
        mAction = action;
    }

    public final String getAction() {
        return mAction;
    }

    @SuppressWarnings("unchecked")
    protected final <RequestType extends SnsRequest, ResponseType extends SnsResponseVo>
    SnsRequestCall<RequestType, ResponseType> generateCall(Class<ResponseType> responseType) {
        // The cast is not checked at run time. RequestType is inferred from the caller's target
        // type, so callers must ask for their own request class.
        return new SnsRequestCall<>((RequestType) this, responseType);
    }
}
