package com.zalvono.sylib.syapi.webapi.work.environment;

import android.content.Context;

import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.data.LoginData;
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData;
import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionDataStore;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.SecureLoginWork;

import java.io.File;
import java.io.IOException;

/**
 * What works share for one connection: the context, the connection manager, the known APIs, the
 * stored connection file and the last login's data (the login response and success its callers
 * report are not kept: nothing reads them). Subclasses may watch each prepared request through
 * onAfterPrepareRequest.
 */
public class WorkEnvironment {
    private final Context mContext;
    private final String mPackageName;
    private final ConnectionManager mConnectionManager;
    private final ApiManager mApiManager;
    private final ConnectionDataStore mConnectionDataStore;
    private LoginData mLoginData;

    /**
     * packageName is the session name logins are made for.
     */
    public WorkEnvironment(Context context, String packageName, ConnectionManager connectionManager,
                           ApiManager apiManager, ConnectionDataStore connectionDataStore) {
        mContext = context;
        mPackageName = packageName;
        mConnectionManager = connectionManager;
        mApiManager = apiManager;
        mConnectionDataStore = connectionDataStore;
    }

    public Context getContext() {
        return mContext;
    }

    public File getCacheDir() {
        return mContext.getCacheDir();
    }

    public ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    public ApiManager getApiManager() {
        return mApiManager;
    }

    public ConnectionDataStore getConnectionDataStore() {
        return mConnectionDataStore;
    }

    public <T> T doRequest(ApiRequestCall<T> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        return mConnectionManager.doRequest(this, call, progressObserver);
    }

    public WebApiErrorInterpreter generateWebApiErrorInterpreter(ApiRequest request) {
        return new WebApiErrorInterpreter(mContext, request);
    }

    public void onAfterPrepareRequest(ApiRequestCall call) {
    }

    public void updateLoginData(LoginData loginData) {
        mLoginData = loginData;
    }

    /**
     * The data of the last login, to log in again with; null before any login.
     */
    public LoginData generateReLoginData() {
        return mLoginData;
    }

    /**
     * Null without login data.
     */
    public AbstractWork generateLoginWork(LoginData loginData) {
        return loginData == null ? null : new SecureLoginWork(this, mPackageName, loginData);
    }

    public void updateLoginResponseData(LoginResponseData loginResponseData) {
    }

    public void setLoginSuccess(boolean loginSuccess) {
    }

    /**
     * Forgets the address, the known APIs, the login and the HTTP client of this connection.
     */
    public void clearAllConnectionInfo() {
        mConnectionManager.setConnectData(null);
        mConnectionManager.clearLoginException();
        mConnectionManager.resetHttpClient();
        mApiManager.resetKnownAPIs();
        mLoginData = null;
    }
}
