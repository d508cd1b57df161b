/*
 * Supplies the base request work with a desktop-timeout API call in check mode, whose reply is
 * read as a basic response; the base class handles the rest.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiDesktopTimeout;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class DesktopTimeoutCheckWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    public DesktopTimeoutCheckWork(WorkEnvironment env) {
        super(env);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // A new call object is built each time this hook runs, and whatever setAsCheck returns is
        // what gets handed back.
        return new ApiDesktopTimeout().setAsCheck();
    }
}
