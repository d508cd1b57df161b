/*
 * Sends a logout request for one package name, built through ApiAuth, and does not require a login
 * beforehand.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiAuth;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class LogoutWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    private String mPackageName;

    public LogoutWork(WorkEnvironment workEnvironment, String packageName) {
        super(workEnvironment);
        mPackageName = packageName;
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // The package name given to the constructor is passed unchanged to setAsLogout each time
        // the request is prepared.
        return new ApiAuth().setAsLogout(mPackageName);
    }
}
