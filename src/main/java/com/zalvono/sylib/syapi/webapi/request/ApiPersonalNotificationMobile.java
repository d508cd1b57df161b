/*
 * Builds requests for the "SYNO.Personal.Notification.Mobile" API, one setAs method for each of
 * its five methods. Each setAs method sets the method on this same object, adds the pairing
 * instance's package and target id, and for pair and update also adds the device's name, app
 * version and OS version. It then wraps the request in a typed call from the base class. Stat
 * parses its response into PersonalNotificationMobileStatVo; the other four use BasicResponseVo.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.sns.SnsDeviceInfo;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationMobileStatVo;

public class ApiPersonalNotificationMobile extends ApiRequest {
    private static final String API_NAME = "SYNO.Personal.Notification.Mobile";

    // Supported method names
    private static final String METHOD_NAME_PAIR = "pair";
    private static final String METHOD_NAME_PULL = "pull";
    private static final String METHOD_NAME_STAT = "stat";
    private static final String METHOD_NAME_UPDATE = "update";
    private static final String METHOD_NAME_UNPAIR = "unpair";

    // Related parameter keys
    private static final String PARAM_KEY__PACKAGE = "package";
    private static final String PARAM_KEY__TARGET_ID = "target_id";
    private static final String PARAM_KEY__NAME = "name";
    private static final String PARAM_KEY__APP_VERSION = "app_version";
    private static final String PARAM_KEY__OS_VERSION = "os_version";

    public ApiPersonalNotificationMobile () {
        super(API_NAME);
    }

    /**
     * Each constant carries its wire method name, which toString returns; for example
     * STAT.toString() gives "stat".
     */
    private enum Method implements AbstractApiRequest.Method {
        PAIR(METHOD_NAME_PAIR),
        PULL(METHOD_NAME_PULL),
        STAT(METHOD_NAME_STAT),
        UPDATE(METHOD_NAME_UPDATE),
        UNPAIR(METHOD_NAME_UNPAIR);

        private String value;

        Method(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Sends five parameters: package and target_id from the instance, then name, app_version and
     * os_version from the device. Update builds exactly the same parameter set under a different
     * method name.
     */
    public ApiRequestCall<BasicResponseVo> setAsPair(SnsPairInstance snsPairInfo, SnsDeviceInfo deviceInfo) {
        setApiMethod(Method.PAIR);
        addParamsForPairInstance(snsPairInfo);
        addParamsForPairClient(deviceInfo);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * Only the instance is identified here, so the stat response describes that package and target
     * pair.
     */
    public ApiRequestCall<PersonalNotificationMobileStatVo> setAsStat(SnsPairInstance snsPairInfo) {
        setApiMethod(Method.STAT);
        addParamsForPairInstance(snsPairInfo);
        return generateCall(PersonalNotificationMobileStatVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsUpdate(SnsPairInstance snsPairInfo, SnsDeviceInfo deviceInfo) {
        setApiMethod(Method.UPDATE);
        addParamsForPairInstance(snsPairInfo);
        addParamsForPairClient(deviceInfo);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * Pull and unpair send the same two instance parameters as stat and differ only in method
     * name.
     */
    public ApiRequestCall<BasicResponseVo> setAsPull(SnsPairInstance snsPairInfo) {
        setApiMethod(Method.PULL);
        addParamsForPairInstance(snsPairInfo);
        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsUnPair(SnsPairInstance snsPairInfo) {
        setApiMethod(Method.UNPAIR);
        addParamsForPairInstance(snsPairInfo);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * The getters are called directly, so a null snsPairInfo throws NullPointerException before
     * any call is generated.
     */
    private void addParamsForPairInstance(SnsPairInstance snsPairInfo) {
        putParam(PARAM_KEY__PACKAGE, snsPairInfo.getPackageName());
        putParam(PARAM_KEY__TARGET_ID, snsPairInfo.getTargetId());
    }

    /**
     * A null deviceInfo also throws NullPointerException here. This step runs after the instance
     * parameters are already on the request.
     */
    private void addParamsForPairClient(SnsDeviceInfo deviceInfo) {
        putParam(PARAM_KEY__NAME, deviceInfo.getName());
        putParam(PARAM_KEY__APP_VERSION, deviceInfo.getAppVersion());
        putParam(PARAM_KEY__OS_VERSION, deviceInfo.getOsVersion());
    }
}
