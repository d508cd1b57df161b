/*
 * Runs a single web API request as a work. onWork registers the work with the connection manager
 * and calls doRequest. doRequest prepares the request call once and then, per attempt, checks the
 * network and stored login state, clears old state, and sends the request through the work
 * environment. It then passes the reply through save, check and handle steps that set success,
 * while failures are recorded through handleException. Subclasses supply the call in
 * onPrepareRequestCall and may read the reply in onHandleResponse; compound and proxy works reuse
 * these protected steps. Aborting marks the request canceled and cancels its HTTP call by tag.
 */
package com.zalvono.sylib.syapi.webapi.work;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.data.ProgressObserverWrapper;
import com.zalvono.sylib.syapi.webapi.work.data.WorkStageEvent;
import com.zalvono.sylib.syapi.webapi.work.data.WorkStageType;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.IOException;

/**
 * A base class for all the work regarding to webApi request.
 */
public abstract class AbstractApiRequestWork<Result, ResponseType extends BasicResponseVo> extends AbstractWork<Result> {
    private static final String LOG_TAG = AbstractApiRequestWork.class.getSimpleName();
    /**
     * Used by parseResponse to turn a JSON element into this work's response type.
     */
    protected Gson mGson = new Gson();
    /**
     * Set by onPrepareRequest; getApiRequest, getResponseType and parseResponse read it, so they
     * need a prepared call.
     */
    private ApiRequestCall<ResponseType> mApiRequestCall;
    /**
     * Built lazily for the current request and rebuilt on each onPrepareRequest, so error codes
     * are interpreted against the latest request.
     */
    private WebApiErrorInterpreter mWebApiErrorInterpreter;
    /**
     * The request is tagged with this object, and cancelConnection cancels the HTTP call by the
     * same tag.
     */
    private Object mRequestTag = this;

    /**
     * Response of the latest attempt; null before the first send and after clearResponse.
     */
    private ResponseType mResponseVo;

    public AbstractApiRequestWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    private ConnectionManager getConnectionManager(){
        return getWorkEnvironment().getConnectionManager();
    }

    protected WebApiErrorInterpreter generateWebApiErrorInterpreter(){
        return getWorkEnvironment().generateWebApiErrorInterpreter(getApiRequest());
    }

    private WebApiErrorInterpreter getWebApiErrorInterpreter(){
        if(mWebApiErrorInterpreter == null){
            mWebApiErrorInterpreter = generateWebApiErrorInterpreter();
        }

        return mWebApiErrorInterpreter;
    }

    /**
     * Defaults to dependsOnLogin, so works that need no login never trigger a re-login.
     */
    protected boolean shouldAutoLoginOnError(){
        return dependsOnLogin();
    }

    protected void clearResponse(){
        mResponseVo = null;
    }

    protected void clearException(){
        setException(null);
    }

    /**
     * Runs save, check and handle in order, checking for cancellation before each later step.
     * checkResponse throws on a reply with an error object, so handleResponse only sees replies
     * without one. Returns false when canceled, which keeps doRequest from setting success;
     * handleResponse may already have set it from the reply, and doRequest resets it after the
     * loop.
     */
    protected boolean entirelyHandledResponse(ResponseType responseType) throws WebApiErrorException{
        saveResponse(responseType);

        boolean shouldHandleRespons = true;
        if (isCanceled()) {
            Log.i(LOG_TAG, "The work, " + this + ", is cancelled before checkResponse()");
            return false;
        }
        checkResponse();

        if (isCanceled()) {
            Log.i(LOG_TAG, "The work, " + this + ", is cancelled before handleResponse()");
            return false;
        }
        handleResponse();

        if (isCanceled()) {
            Log.i(LOG_TAG, "The work, " + this + ", is cancelled before setSuccess(true)");
            shouldHandleRespons = false;
        }
        return shouldHandleRespons;
    }

    protected void saveResponse(ResponseType responseType){
        mResponseVo = responseType;
    }

    protected final ResponseType getResponseVo(){
        return mResponseVo;
    }

    @Override
    protected void onWork() {
        // Notify the connection manager that this work starts to work
        ConnectionManager connectionManager = getConnectionManager();
        // The work stays registered for the whole request, including any retry and re-login.
        connectionManager.addWorkingWork(this);

        doRequest();

        // Notify the connection manager that this work stops working
        connectionManager.removeWorkingWork(this);
    }

    @SuppressWarnings({"unchecked"})
    private void doRequest() {
        // The call is prepared once, before the loop, so every attempt sends the same request.
        onPrepareRequest();
        getApiRequest().tag(mRequestTag);

        ConnectionManager connectionManager = getConnectionManager();
        // isNoPermission keeps the outcome of the previous attempt, which decides whether the next
        // one re-logs in first.
        boolean shouldRetry = false, isNoPermission = false;
        int tryCount = 0;
        do {
            try{
                checkNetwork();

                WorkEnvironment workEnvironment = getWorkEnvironment();

                connectionManager.makeSureURL(workEnvironment);

                if(dependsOnLogin()) {
                    // A login error stored by an earlier work fails this one at once, unless
                    // isQuickConnectFailed() is true; the thrown exception is caught below like
                    // any other error of the attempt.
                    NotLoginException connectionLoginException = connectionManager.getLoginException();
                    if (connectionLoginException != null && !connectionLoginException.isQuickConnectFailed()) {
                        throw connectionManager.getLoginException();
                    }
                    if (isNoPermission && shouldAutoLoginOnError()){
                        // The login work runs synchronously through doWork and its outcome is not
                        // checked; the repeated request shows whether it helped.
                        AbstractWork relogin = workEnvironment.generateLoginWork(workEnvironment.generateReLoginData());
                        if(relogin != null){
                            AbstractWork loginWork = relogin;
                            loginWork.doWork();
                        }
                    }
                }

                // Cleared before each attempt so a retry never sees the response or exception of
                // the previous one; compound and proxy works clear their children or base as well.
                clearResponse();
                clearException();

                if (isCanceled()) {
                    Log.i(LOG_TAG, "The work, " + this + ", is cancelled before sendApiRequest()");
                    break;
                }
                ResponseType responseType = sendApiRequest();

                if (isCanceled()) {
                    Log.i(LOG_TAG, "The work, " + this + ", is cancelled before saveResponse()");
                    break;
                }
                boolean shouldHandleRespons = entirelyHandledResponse(responseType);
                if(shouldHandleRespons) {
                    setSuccess(true);
                }
            }catch (WebApiErrorException e){
                handleException(e);
                // Trace: a first attempt failing with a no-permission error and no network error
                // leaves shouldRetry false and isNoPermission true. The loop condition then raises
                // tryCount to 1 and runs again with a re-login, and a second such failure makes
                // tryCount 2 and ends the loop. A network error ends the loop at once, since the
                // condition needs shouldRetry to be false.
                shouldRetry = e.isNetworkError();
                isNoPermission = e.isNoPermissionError();
            } catch (RelayException e) {
                // Relay errors are turned into web API error exceptions by their errno before
                // being recorded. This and the other catches leave both flags as set by the
                // previous attempt.
                handleException(generateWebApiErrorException(e));
            } catch (CertificateFingerprintException e) {
                handleException(e);
            } catch (JsonSyntaxException e) {
                handleException(e);
            } catch (Exception e) {
                handleException(e);
            }

            // Retry at most once, after a re-login on a permission error
        } while (!isSuccess() && !shouldRetry && isNoPermission && ++tryCount <= 1);

        // A canceled work never ends as successful, even if the handle step already set success.
        if (isCanceled()) {
            Log.i(LOG_TAG, "Set success to be false due to the work, " + this + ", is cancelled");
            setSuccess(false);
        }
    }


    protected Observable<Long> getObservableContentLength(){
        // Error events are rethrown inside doOnNext, so they reach subscribers as onError; only
        // content-length events pass the filter.
        return getObservableWorkStageEvent().doOnNext(new Consumer<WorkStageEvent<Result>>() {
            @Override
            public void accept(WorkStageEvent<Result> workStageEvent) throws Exception {
                if (workStageEvent.getWorkStageType() == WorkStageType.Error) {
                    throw workStageEvent.getException();
                }
            }
        })
        .filter(new Predicate<WorkStageEvent>() {
            @Override
            public boolean test(@NonNull WorkStageEvent workStageEvent) throws Exception {
                return workStageEvent.getWorkStageType() == WorkStageType.GetContentLength;
            }
        })
        .map(new Function<WorkStageEvent, Long>() {
            @Override
            public Long apply(@NonNull WorkStageEvent workStageEvent) throws Exception {
                return workStageEvent.getContentLength();
            }
        });
    }

    protected Observable<Long> getObservableProgress(){
        // Same pattern as getObservableContentLength, emitting progress values instead.
        return getObservableWorkStageEvent().doOnNext(new Consumer<WorkStageEvent<Result>>() {
            @Override
            public void accept(WorkStageEvent<Result> workStageEvent) throws Exception {
                if (workStageEvent.getWorkStageType() == WorkStageType.Error) {
                    throw workStageEvent.getException();
                }
            }
        })
        .filter(new Predicate<WorkStageEvent>() {
            @Override
            public boolean test(@NonNull WorkStageEvent workStageEvent) throws Exception {
                return workStageEvent.getWorkStageType() == WorkStageType.Progress;
            }
        })
        .map(new Function<WorkStageEvent, Long>() {
            @Override
            public Long apply(@NonNull WorkStageEvent workStageEvent) throws Exception {
                return workStageEvent.getProgress();
            }
        });
    }

    @SuppressWarnings({"unchecked"})
    protected final ResponseType sendApiRequest() throws NoApiException, IOException {
        WorkEnvironment environment = getWorkEnvironment();
        Context context = environment.getContext();
        ApiRequestCall<ResponseType> requestCall = getRequestCall();

        // A separate interpreter is made here for the progress wrapper, which forwards stage
        // events to this work's observer tagged with its id; the cached interpreter is not used.
        WebApiErrorInterpreter errorInterpreter = new WebApiErrorInterpreter(context, requestCall.getRequest());
        return environment.doRequest(requestCall, new ProgressObserverWrapper<>(errorInterpreter, getObserverWorkStageEvent(), getID()));
    }

    /**
     * Used by a compound parent to turn its share of the compound result into this work's response
     * type; the parsed response is not saved here.
     */
    protected ResponseType parseResponse(JsonElement jsonElement){
        ApiRequestCall<ResponseType> requestCall = getRequestCall();
        if(requestCall.isTypeDebug()){
            Log.i(LOG_TAG, "request: " + getApiRequest() + ", response: " + jsonElement);
        }

        Class<ResponseType> clazz = getResponseType();
        return mGson.fromJson(jsonElement, clazz);
    }

    /**
     * Throws the exception the interpreter gives for the reply's error code whenever the reply
     * carries an error object.
     */
    protected void checkResponse() throws WebApiErrorException {

        // Check the api response error if error occurred
        BasicResponseVo.ErrorCodeVo errorCodeVo = getResponseVo().getError();
        if(errorCodeVo != null){
            throwWebApiErrorException(errorCodeVo.getCode());
        }
    }

    /**
     * A missing network connection and missing connect data each raise their own fixed local error
     * code through the interpreter.
     */
    protected void checkNetwork() throws WebApiErrorException {
        if(!NetworkUtils.isNetworkConnected(getWorkEnvironment().getContext())){
            throwWebApiErrorException(29010001);
        }

        if(!getConnectionManager().isWithConnectData()){
            throwWebApiErrorException(29010002);
        }
    }

    protected void throwWebApiErrorException(int errorCode) throws WebApiErrorException{
        throw generateWebApiErrorException(errorCode);
    }

    /**
     * Three relay errno values map to their own local codes; any other errno maps to one fallback
     * code.
     */
    private WebApiErrorException generateWebApiErrorException(RelayException e) {
        if (e.getErrno() == 19) {
            return generateWebApiErrorException(29010003);
        } else if (e.getErrno() == 4) {
            return generateWebApiErrorException(29010004);
        } else if (e.getErrno() == 100) {
            return generateWebApiErrorException(29010005);
        }
        return generateWebApiErrorException(29010006);
    }

    protected WebApiErrorException generateWebApiErrorException(int errorCode){
        return getWebApiErrorInterpreter().interpreteAsWebApiErrorException(errorCode);
    }

    protected void onHandleResponse(ResponseType responseVo) {

    }

    /**
     * The reply's isSuccess flag sets this work's success after onHandleResponse has seen the
     * reply. A stored login exception is cleared only by LoginWork, or by DesktopTimeoutCheckWork
     * when the relay tunnel is disabled. Other works leave it in place, so later login-dependent
     * works keep failing fast.
     */
    protected final void handleResponse() {
        ResponseType responseVo = getResponseVo();

        onHandleResponse(responseVo);

        setSuccess(responseVo.isSuccess());

        final ConnectionManager connectionManager = getConnectionManager();
        // Remember or reset connection exception
        final NotLoginException loginException = connectionManager.getLoginException();
        if (loginException != null) {
            if (loginException.isRelayTunnelDisabled() && this instanceof DesktopTimeoutCheckWork) {
                // We only allow check work to pass when we receive such errors.
                connectionManager.clearLoginException();
            } else if (this instanceof LoginWork) {
                // We assume LoginWork should always pass. If LoginWork detects
                // errors, we should try to clean the previous login exception.
                connectionManager.clearLoginException();
            }
        }
    }

    /**
     * Always records the exception first. A NotLoginException is also passed to
     * onHandleNotLoginError. A certificate fingerprint error is translated by the interpreter and,
     * if that gives a result, replaces the recorded exception and is passed on likewise when it is
     * a login error. NoApiException and IOException are only recorded.
     */
    protected final void handleException(Exception e) {
        setException(e);
        e.printStackTrace();

        if (e instanceof WebApiErrorException) {
            WebApiErrorException webApiErrorException = (WebApiErrorException) e;
            // NotLoginException cases
            if(webApiErrorException instanceof NotLoginException){
                
                onHandleNotLoginError((NotLoginException) webApiErrorException);
            }
        } else if (e instanceof CertificateFingerprintException) {
            
            WebApiErrorException webApiErrorException = getWebApiErrorInterpreter().interpreteAsWebApiErrorException(e);
            if (webApiErrorException != null) {
                setException(webApiErrorException);

                if(webApiErrorException instanceof NotLoginException){
                    onHandleNotLoginError((NotLoginException) webApiErrorException);
                }
            }
        } else if (e instanceof NoApiException) {
            
        } else if (e instanceof IOException) {
            
        }
    }

    /**
     * The stored exception makes the login check in doRequest fail later login-dependent works
     * until it is cleared.
     */
    protected void onHandleNotLoginError(NotLoginException notLoginException){
        getConnectionManager().setLoginException(notLoginException);
    }

    /**
     * Records the interpreted exception without throwing.
     */
    protected final void notifyWebApiError(int errorCode){
        WebApiErrorException bindingException = getWebApiErrorInterpreter().interpreteAsWebApiErrorException(errorCode);
        setException(bindingException);
    }

    public boolean isCanceled(){
        return isAborted();
    }

    public final void cancel(){
        abort();
    }

    /**
     * Marks the request canceled, then cancels the HTTP call by tag on a new thread, so abort
     * returns without waiting on the HTTP client.
     */
    @Override
    protected void onAboorted() {
        super.onAboorted();

        ApiRequest apiRequest = getApiRequest();
        if(apiRequest != null){
            apiRequest.setCanceled();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelConnection();
            }
        }).start();
    }

    private void cancelConnection(){
        getConnectionManager().getHttpClient().cancel(mRequestTag);
    }

    protected final void onBeforePrepareRequest(){
    }

    protected void onAfterPrepareRequest(){
        ApiRequestCall apiRequestCall = getRequestCall();

        getWorkEnvironment().onAfterPrepareRequest(apiRequestCall);
    }

    /**
     * Order matters: the subclass builds the call, it is stored so onAfterPrepareRequest can pass
     * it to the environment, and the interpreter is then rebuilt from the new request.
     */
    protected final void onPrepareRequest(){
        onBeforePrepareRequest();

        ApiRequestCall<ResponseType> requestCall = onPrepareRequestCall();
        setRequestCall(requestCall);

        onAfterPrepareRequest();

        mWebApiErrorInterpreter = generateWebApiErrorInterpreter();
    }

    protected final void setRequestCall(ApiRequestCall<ResponseType> requestCall){
        mApiRequestCall = requestCall;
    }

    protected final ApiRequestCall<ResponseType> getRequestCall(){
        return mApiRequestCall;
    }

    /**
     * Reads the prepared call, so it is only usable after onPrepareRequest.
     */
    protected final ApiRequest getApiRequest(){
        return getRequestCall().getRequest();
    }

    protected final Class<ResponseType> getResponseType(){
        return getRequestCall().getReturnType();
    }

    /**
     * Works that return false skip the stored-login check, the re-login and the auto-login on
     * error.
     */
    protected boolean dependsOnLogin(){
        return  true;
    }

    protected abstract ApiRequestCall<ResponseType> onPrepareRequestCall();
}
