/*
 * Queries the API info endpoint without needing a login, and registers each API it describes with
 * the environment's ApiManager. The response maps names to ApiVo entries. Each entry is wrapped in
 * an Api under the same name, and the whole map is then passed to setKnownAPIs.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.Api;
import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiInfo;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.HashMap;
import java.util.Map;

public class WebApiFetchWork<Result> extends AbstractApiRequestWork<Result, ApiResponseVo> {

    public WebApiFetchWork( WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }

    @Override
    protected ApiRequestCall<ApiResponseVo> onPrepareRequestCall() {
        return new ApiInfo().setAsQuery();
    }

    @Override
    protected void onHandleResponse(ApiResponseVo data) {
        // A null response skips registration, so the ApiManager is not called.
        if(data != null){
            Map<String,Api> apis = new HashMap<>();
            Map<String,ApiVo> apiData = data.getData();
            // If the response has keys "a" and "b", two Api objects are stored. An empty response
            // map still calls setKnownAPIs, with an empty map.
            for(String API_NAME : apiData.keySet()){
                Api api = new Api(apiData.get(API_NAME));
                apis.put(API_NAME, api);
            }
            final WorkEnvironment workEnvironment = getWorkEnvironment();
            final ApiManager apiManager = workEnvironment.getApiManager();
            apiManager.setKnownAPIs(apis);
        }
    }
}
