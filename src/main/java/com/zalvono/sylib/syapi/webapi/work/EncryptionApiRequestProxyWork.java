package com.zalvono.sylib.syapi.webapi.work;

import android.support.annotation.NonNull;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.data.WorkStageEvent;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * The proxy work for {@link AbstractApiRequestWork}.
 * Puts the {@link EncryptionCipherData} into the request of the base work.
 *
 * @param <Result>  The generated result type.
 */
public class EncryptionApiRequestProxyWork<Result> extends AbstractApiRequestProxyWork<Result> {

    private AbstractApiRequestWork mAbstractApiRequestWork;
    private EncryptionCipherData mEncryptionCipherData;

    /**
     * Constructor.
     *
     * @param workEnvironment       The work should be tight to a {@link WorkEnvironment}.
     * @param abstractApiRequestWork  The base work of this proxy work.
     * @param cipherData             The encryption cipher data to be put into the request
     *                                before it is sent.
     */
    public EncryptionApiRequestProxyWork(WorkEnvironment workEnvironment, AbstractApiRequestWork abstractApiRequestWork, EncryptionCipherData cipherData) {
        super(workEnvironment);
        mAbstractApiRequestWork = abstractApiRequestWork;
        mEncryptionCipherData = cipherData;
    }

    /**
     * Stage events, observer and progress all come from the base work, so subscribers share the
     * base work's subject rather than this proxy's own.
     */
    @Override
    public Observable<WorkStageEvent<Result>> getObservableWorkStageEvent() {
        return getBaseWork().getObservableWorkStageEvent();
    }

    @Override
    public Observer<WorkStageEvent<Result>> getObserverWorkStageEvent() {
        return getBaseWork().getObserverWorkStageEvent();
    }

    @Override
    protected Observable<Long> getObservableProgress() {
        return getBaseWork().getObservableProgress();
    }

    @NonNull
    @Override
    protected AbstractApiRequestWork getBaseWork() {
        return mAbstractApiRequestWork;
    }

    @Override
    protected ApiRequestCall onPrepareRequestCall() {
        // The cipher is put on the request before the base work receives the call.
        ApiRequestCall requestCall = super.onPrepareRequestCall();
        requestCall.getRequest().putEncryptionCipher(mEncryptionCipherData);
        // The base work's call is replaced, so its own response handling uses this call.
        getBaseWork().setRequestCall(requestCall);
        return requestCall;
    }

    @Override
    protected boolean entirelyHandledResponse(BasicResponseVo basicResponseVo) throws WebApiErrorException {
        return getBaseWork().entirelyHandledResponse(basicResponseVo);
    }

    @Override
    protected void onSetResult(WorkStatusHandler<Result> handler) {
        getBaseWork().onSetResult(handler);
    }

    @Override
    protected void onSetException(WorkStatusHandler<Result> handler) {
        // An exception recorded on the proxy itself takes precedence. Otherwise the base work
        // reports its own.
        if (isWithException()) {
            handler.setException(getException());
        } else {
            getBaseWork().onSetException(handler);
        }
    }

}
