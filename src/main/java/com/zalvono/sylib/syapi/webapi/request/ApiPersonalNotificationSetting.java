/*
 * Builds get and set requests for the "SYNO.Personal.Notification.Settings" API. Get sends only
 * the package name. Set copies the caller's current settings, changes only the mobile flag, and
 * sends every flag, so the desktop and email channels are resent with their current values. The
 * email provider and recipient go out only while email is enabled.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;

public class ApiPersonalNotificationSetting extends ApiRequest {
    private static final String API_NAME = "SYNO.Personal.Notification.Settings";

    // Supported method names
    private static final String METHOD_NAME_SET = "set";
    private static final String METHOD_NAME_GET = "get";

    // Related parameter keys
    private static final String PARAM_KEY__PACKAGE = "package";
    private static final String PARAM_KEY__MOBILE_ENABLE = "mobile_enable";
    private static final String PARAM_KEY__DESKTOP_ENABLE = "desktop_enable";
    private static final String PARAM_KEY__EMAIL_ENABLE = "email_enable";
    private static final String PARAM_KEY__EMAIL_PROVIDER = "email_provider";
    private static final String PARAM_KEY__EMAIL_RECIPIENT = "email_recipient";

    public ApiPersonalNotificationSetting() {
        super(API_NAME);
    }

    private enum Method implements AbstractApiRequest.Method {
        SET(METHOD_NAME_SET),
        GET(METHOD_NAME_GET);

        private String value;

        Method(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * The response is parsed into PersonalNotificationSettingsVo for the given package.
     */
    public ApiRequestCall<PersonalNotificationSettingsVo> setAsGet(String packageName) {
        setApiMethod(ApiPersonalNotificationSetting.Method.GET);
        putParam(PARAM_KEY__PACKAGE, packageName);
        return generateCall(PersonalNotificationSettingsVo.class);
    }

    /**
     * currentSettings must hold the full present state, since all flags are sent from it. The
     * change is made on a new PersonalNotificationSettings built from it rather than on the
     * caller's object.
     */
    public ApiRequestCall<BasicResponseVo> setAsSetMobileEnable(String packageName,
                                                                PersonalNotificationSettings currentSettings,
                                                                boolean isEnabled) {
        setApiMethod(ApiPersonalNotificationSetting.Method.SET);
        putParam(PARAM_KEY__PACKAGE, packageName);
        PersonalNotificationSettings newSettings = new PersonalNotificationSettings(currentSettings);
        newSettings.setMobileEnabled(isEnabled);
        addParams(newSettings);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * With email disabled, three keys are sent: mobile_enable, desktop_enable and email_enable.
     * With email enabled, email_provider and email_recipient are added, for five in all.
     */
    private void addParams(PersonalNotificationSettings settings) {
        putParam(PARAM_KEY__MOBILE_ENABLE, settings.isMobileEnabled());
        putParam(PARAM_KEY__DESKTOP_ENABLE, settings.isDesktopEnabled());
        putParam(PARAM_KEY__EMAIL_ENABLE, settings.isEmailEnabled());

        if (settings.isEmailEnabled()) {
            putParam(PARAM_KEY__EMAIL_PROVIDER, settings.getEmailProvider());
            putParam(PARAM_KEY__EMAIL_RECIPIENT, settings.getEmailRecipeint());
        }
    }
}
