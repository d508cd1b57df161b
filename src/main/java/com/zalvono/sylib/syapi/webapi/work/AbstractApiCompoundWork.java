/*
 * Bundles the request works returned by onPrepareRequestWorkList into a single compound request
 * and splits the reply back among them. onPrepareRequestCall prepares every child's request and
 * collects the requests in list order. entirelyHandledResponse then pairs each element of the
 * compound result with the child at the same index, parses it with that child's response type, and
 * runs the child's own save, check and handle steps between two overridable hooks. Clearing the
 * response or exception also clears every child's, so each attempt starts fresh.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.google.gson.JsonElement;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.ApiCompound;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractApiCompoundWork<Result> extends AbstractApiRequestWork<Result, CompoundResponseVo> {
    /**
     * When true, the server is asked to stop the batch on the first error, and a child's error is
     * rethrown here instead of skipped.
     */
    private boolean mStopWhenError = false;
    /**
     * Children of the last prepared request; their order must match the order of the compound
     * result.
     */
    private List<AbstractApiRequestWork> mWorkList = new ArrayList<>();

    public AbstractApiCompoundWork(WorkEnvironment environment) {
        this(environment, false);
    }

    public AbstractApiCompoundWork(WorkEnvironment environment, boolean stopWhenError) {
        super(environment);
        mStopWhenError = stopWhenError;
    }

    @Override
    protected void clearResponse() {
        super.clearResponse();

        for(AbstractApiRequestWork  work : mWorkList){
            work.clearResponse();
        }
    }

    @Override
    protected void clearException() {
        super.clearException();

        for(AbstractApiRequestWork  work : mWorkList){
            work.clearException();
        }
    }

    protected void onPreHandleChildResponse(int index, AbstractApiRequestWork work){
    }

    protected void onPostHandleChildResponse(int index, AbstractApiRequestWork work){
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected boolean entirelyHandledResponse(CompoundResponseVo responseVo) throws WebApiErrorException {
        super.saveResponse(responseVo);
        if(isCanceled()){
            return false;
        }

        // Children are only handled for a successful compound reply; otherwise handleResponse
        // below still records the failure.
        if(responseVo.isSuccess()){
            List<JsonElement> jsonElements = responseVo.getResult();

            int index = 0, size = jsonElements.size();
            while (index < size){
                JsonElement json = jsonElements.get(index);

                AbstractApiRequestWork work = mWorkList.get(index);
                BasicResponseVo childResponseVo = work.parseResponse(json);


                onPreHandleChildResponse(index, work);
                try {
                    work.entirelyHandledResponse(childResponseVo);
                }catch (WebApiErrorException e){
                    // Without stop-when-error, a child's check failure is dropped and the loop
                    // moves on to the next child.
                    if(isToStopWhenError()){
                        throw e;
                    }
                }
                onPostHandleChildResponse(index, work);

                ++index;
            }
        }

        // The compound's own reply is not passed through checkResponse; its success comes from its
        // isSuccess flag.
        super.handleResponse();

        return true;
    }

    @Override
    protected ApiRequestCall<CompoundResponseVo> onPrepareRequestCall() {
        List<AbstractApiRequestWork> workList = onPrepareRequestWorkList();

        mWorkList.clear();
        mWorkList.addAll(workList);

        List<ApiRequest> requests = new ArrayList<>();
        for(AbstractApiRequestWork work : mWorkList){
            work.onPrepareRequest();
            requests.add(work.getApiRequest());
        }

        return new ApiCompound().setAsRequest(requests, mStopWhenError);
    }

    public List<AbstractApiRequestWork> getWorkList() {
        return mWorkList;
    }

    protected abstract List<AbstractApiRequestWork> onPrepareRequestWorkList();

    protected boolean isToStopWhenError(){
        return mStopWhenError;
    }
}
