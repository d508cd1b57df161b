/*
 * Parsed notification settings reply: the package, enable flags for email, desktop and mobile, and
 * the email recipient and provider list. Each getter falls back to an empty string, false or an
 * empty list when the data object is absent.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class PersonalNotificationSettingsVo extends BasicResponseVo {

    private Data data;

    public String getPackageName(){
        if(data != null) {
           return data.packageName;
        }
        return "";
    }

    public boolean isEmailEnabled(){
        if(data != null) {
            return data.email_enable;
        }
        return false;
    }

    public boolean isDesktopEnabled(){
        if(data != null) {
            return data.desktop_enable;
        }
        return false;
    }

    public boolean isMobileEnabled(){
        if(data != null) {
            return data.mobile_enable;
        }
        return false;
    }

    public String getEmailRecipeint(){
        if(data != null) {
            return data.email_recipient;
        }
        return "";
    }

    public List<String> getEmailProvider(){
        if(data != null) {
            return data.email_provider;
        }

        return Collections.emptyList();
    }

    public static class Data{
        /**
         * The JSON key is package, a Java keyword, so the field takes another name and this
         * annotation maps the key to it for Gson.
         */
        @SerializedName("package")
        String packageName;
        boolean email_enable;
        boolean desktop_enable;
        boolean mobile_enable;
        String email_recipient;
        List<String> email_provider;
    }
}
