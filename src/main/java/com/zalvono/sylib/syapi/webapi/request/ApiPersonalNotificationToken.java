/*
 * Builds the single "get" request of the "SYNO.Personal.Notification.Token" API, which carries no
 * parameters and is parsed into PersonalNotificationTokenGetResponseVo.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

public class ApiPersonalNotificationToken extends ApiRequest {
    private static final String API_NAME = "SYNO.Personal.Notification.Token";

    private static final String METHOD_NAME_GET = "get";

    public ApiPersonalNotificationToken() {
        super(API_NAME);
    }

    /**
     * Has only one constant; toString yields "get", the name given to setApiMethod.
     */
    private enum Method implements AbstractApiRequest.Method {
        GET(METHOD_NAME_GET);

        private String value;

        Method(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public ApiRequestCall<PersonalNotificationTokenGetResponseVo> setAsGet() {
        setApiMethod(ApiPersonalNotificationToken.Method.GET);
        return generateCall(PersonalNotificationTokenGetResponseVo.class);
    }
}
