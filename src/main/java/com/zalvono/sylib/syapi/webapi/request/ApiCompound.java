package com.zalvono.sylib.syapi.webapi.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ApiRetriever;
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo;

import java.util.List;
import java.util.Map;

/**
 * Request for SYNO.Entry.Request, which runs several requests in one call. The compound parameter
 * is a JSON array of objects holding each request's api, method, version and parameters; it is
 * built when the body is written, once the versions can be looked up.
 */
public class ApiCompound extends ApiRequest {
    private static final String API_NAME = "SYNO.Entry.Request";

    private List<ApiRequest> mRequests;

    public ApiCompound() {
        super(API_NAME);
    }

    private enum Method implements AbstractApiRequest.Method {
        REQUEST;

        public String toString() {
            return "request";
        }
    }

    /**
     * With stopWhenError the requests run one after another and stop at the first failure;
     * otherwise they run in parallel.
     */
    public ApiRequestCall<CompoundResponseVo> setAsRequest(List<ApiRequest> requests, boolean stopWhenError) {
        setApiMethod(Method.REQUEST);
        mRequests = requests;
        putParam("mode", stopWhenError ? "sequential" : "parallel");
        putParam("stop_when_error", stopWhenError);
        return generateCall(CompoundResponseVo.class);
    }

    @Override
    void prepare(ApiRetriever retriever) {
        JsonArray compound = new JsonArray();
        for (ApiRequest request : mRequests) {
            request.prepare(retriever);
            JsonObject item = new JsonObject();
            item.addProperty("api", request.getApiName());
            item.addProperty("method", request.getMethod());
            item.addProperty("version", request.retriveVersion(retriever));
            for (Map.Entry<String, JsonElement> param : request.getParamsCopy().entrySet()) {
                item.add(param.getKey(), param.getValue());
            }
            compound.add(item);
        }
        mRequestParams.putParam("compound", compound);
    }
}
