/*
 * Builds and handles the login API call. onPrepareRequestCall first stores the login data in the
 * WorkEnvironment. It then builds an ApiAuth login request that carries the given cipher and a
 * device name taken from the app manifest. onHandleResponse stores the parsed login response back
 * into the environment. The work reports that it does not depend on an existing login.
 */
package com.zalvono.sylib.syapi.webapi.work;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.data.LoginData;
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData;
import com.zalvono.sylib.syapi.webapi.misc.SystemFacade;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiAuth;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class LoginWork<Result> extends AbstractApiRequestWork<Result, LoginResponseVo>{

    /**
     * Manifest meta-data key that is read for the device name sent with the login.
     */
    private static final String METADATA__SYNO_APP_NAME = "synoAppName";
    private static final String DEFAULT__SYNO_APP_NAME = "Synology App";

    private LoginData mLoginData;
    private EncryptionCipherData mCipherData;
    private String mPackageName;
    private SystemFacade mSystemFacade;

    public LoginWork(WorkEnvironment workEnvironment, String packageName, EncryptionCipherData cipherData, LoginData loginData) {
        super(workEnvironment);
        mPackageName = packageName;
        mCipherData = cipherData;
        mLoginData = loginData;
    }

    /**
     * Optional. It takes effect only if set before the request call is prepared, and it is passed
     * to ApiAuth only when non-null.
     */
    public final void setSystemFacade(SystemFacade systemFacade) {
        mSystemFacade = systemFacade;
    }

    @Override
    protected ApiRequestCall<LoginResponseVo> onPrepareRequestCall() {
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // update LoginData to the work environment
        workEnvironment.updateLoginData(mLoginData);

        ApiAuth apiAuth = new ApiAuth();
        if (mSystemFacade != null) {
            apiAuth.setSystemFacade(mSystemFacade);
        }

        // The device name is looked up with the context's own package, while mPackageName is what
        // the login request sends as the package name.
        Context context = workEnvironment.getContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String deviceName;
        try {
            Bundle metaData = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA).metaData;
            // If the manifest has no meta-data bundle or the bundle lacks the key, the package
            // name itself is used. The default name is used only when the package lookup throws.
            deviceName = metaData != null ? metaData.getString(METADATA__SYNO_APP_NAME,packageName) : packageName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            deviceName = DEFAULT__SYNO_APP_NAME;
        }
        apiAuth.putEncryptionCipher(mCipherData);
        ApiRequestCall<LoginResponseVo> loginApiCall = apiAuth.setAsLogin(mPackageName,deviceName,mLoginData);

        // return call
        return loginApiCall;
    }

    @Override
    protected void onHandleResponse(LoginResponseVo response) {
        // Base handling runs before the response is wrapped in LoginResponseData and stored in the
        // environment.
        super.onHandleResponse(response);
        LoginResponseData loginResponseData = new LoginResponseData(response);
        getWorkEnvironment().updateLoginResponseData(loginResponseData);
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }


}
