/*
 * Runs a request whose call, response handling and stored state belong to another work returned by
 * getBaseWork. This work's doRequest drives the request, while preparing the call and
 * onHandleResponse go to the base work. Clearing and saving apply to both, so the base sees the
 * same response.
 */
package com.zalvono.sylib.syapi.webapi.work;

import android.support.annotation.NonNull;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public abstract class AbstractApiRequestProxyWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    public AbstractApiRequestProxyWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @NonNull
    protected abstract AbstractApiRequestWork getBaseWork();

    @Override
    protected ApiRequestCall onPrepareRequestCall() {
        return getBaseWork().onPrepareRequestCall();
    }

    @Override
    protected void onHandleResponse(BasicResponseVo responseVo) {
        getBaseWork().onHandleResponse(responseVo);
    }

    @Override
    protected void clearResponse() {
        super.clearResponse();
        getBaseWork().clearResponse();
    }

    @Override
    protected void clearException() {
        // Only this work's own exception is reset here, before the base work's.
        super.setException(null);
        getBaseWork().clearException();
    }

    @Override
    protected void saveResponse(BasicResponseVo responseVo) {
        super.saveResponse(responseVo);
        getBaseWork().saveResponse(responseVo);
    }
}
