/*
 * Fills one request with either a login or a logout and returns the typed call for it. Each setAs
 * method sets the method, puts its parameters and then calls generateCall, so the answer class
 * matches the method chosen. client_time is read from a SystemFacade that setSystemFacade can
 * replace.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.data.LoginData;
import com.zalvono.sylib.syapi.webapi.misc.SystemFacade;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

/**
 * Request for SYNO.API.Auth login and logout. With an encryption cipher put in, the credentials
 * are encrypted; session, client_time, device_id and device_name stay plain.
 */
public class ApiAuth extends ApiRequest {
    private static final String API_NAME = "SYNO.API.Auth";

    private static final String PARAM_KEY__SESSION = "session";
    private static final String PARAM_KEY__ACCOUNT = "account";
    private static final String PARAM_KEY__PASSWD = "passwd";
    private static final String PARAM_KEY__OTP_CODE = "otp_code";
    private static final String PARAM_KEY__ENABLE_DEVICE_TOKEN = "enable_device_token";
    private static final String PARAM_KEY__DEVICE_ID = "device_id";
    private static final String PARAM_KEY__DEVICE_NAME = "device_name";
    private static final String PARAM_KEY__CLIENT_TIME = "client_time";

    private SystemFacade mSystemFacade = new SystemFacade();

    public ApiAuth() {
        super(API_NAME);
    }

    private enum Method implements AbstractApiRequest.Method {
        LOGIN("login"),
        LOGOUT("logout");

        private String value;

        Method(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public void setSystemFacade(SystemFacade systemFacade) {
        mSystemFacade = systemFacade;
    }

    /**
     * The OTP code and the trust-device choice go only when a code was entered, the device id
     * only when one is known.
     */
    public ApiRequestCall<LoginResponseVo> setAsLogin(String session, String deviceName, LoginData loginData) {
        setApiMethod(Method.LOGIN);
        putPlainParam(PARAM_KEY__SESSION, session);
        putParam(PARAM_KEY__ACCOUNT, loginData.getAccount());
        putParam(PARAM_KEY__PASSWD, loginData.getPassword());
        // An empty OTP code counts as none, so enable_device_token is sent only together with a
        // code, as "yes" or "no".
        if (loginData.getOtpCode() != null && !loginData.getOtpCode().isEmpty()) {
            putParam(PARAM_KEY__OTP_CODE, loginData.getOtpCode());
            putParam(PARAM_KEY__ENABLE_DEVICE_TOKEN, loginData.isTrustDevice() ? "yes" : "no");
        }
        if (loginData.getDeviceId() != null) {
            putPlainParam(PARAM_KEY__DEVICE_ID, loginData.getDeviceId());
        }
        putPlainParam(PARAM_KEY__DEVICE_NAME, deviceName);
        // client_time is in whole seconds, and integer division drops the fraction: 12345678 ms
        // becomes 12345.
        putPlainParam(PARAM_KEY__CLIENT_TIME, Long.toString(mSystemFacade.currentTimeMillis() / 1000));
        return generateCall(LoginResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsLogout(String session) {
        setApiMethod(Method.LOGOUT);
        // Logout puts its session with putParam rather than putPlainParam, so here the session is
        // not marked to stay plain.
        putParam(PARAM_KEY__SESSION, session);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * The plain mark is kept per parameter name, next to the value put under that name.
     */
    private void putPlainParam(String name, String value) {
        putParam(name, value);
        getOrNewParamAttributes(name).setToKeepPlainInEncryption(true);
    }
}
