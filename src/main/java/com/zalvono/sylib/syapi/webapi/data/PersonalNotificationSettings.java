/*
 * Mutable copy of a user's notification settings for one package, taken either from the server
 * response or from another settings object. The mobile flag is the only field with a setter.
 */
package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalNotificationSettings {
    private boolean mDesktopEnabled;
    private boolean mEmailEnabled;
    private List<String> email_provider;
    private String email_recipient;
    private String mPackageName;
    private boolean mMobileEnabled;

    public PersonalNotificationSettings(PersonalNotificationSettingsVo vo) {
        this.mPackageName = vo.getPackageName();
        this.mEmailEnabled = vo.isEmailEnabled();
        this.mMobileEnabled = vo.isMobileEnabled();
        this.mDesktopEnabled = vo.isDesktopEnabled();
        if (vo.getEmailProvider() != null) {
            // A present provider list is copied, so later changes to the response do not show
            // here. A null list becomes an unmodifiable empty list, so getEmailProvider never
            // returns null for objects built here.
            this.email_provider = new ArrayList(vo.getEmailProvider());
        } else {
            this.email_provider = Collections.emptyList();
        }
        this.email_recipient = vo.getEmailRecipeint();
    }

    public PersonalNotificationSettings(PersonalNotificationSettings settings) {
        this.mPackageName = settings.getPackageName();
        this.mEmailEnabled = settings.isEmailEnabled();
        this.mMobileEnabled = settings.isMobileEnabled();
        this.mDesktopEnabled = settings.isDesktopEnabled();
        // Copies the provider list so the two objects do not share it; this also turns a shared
        // empty list into a modifiable one.
        this.email_provider = new ArrayList(settings.getEmailProvider());
        this.email_recipient = settings.getEmailRecipeint();
    }

    public void setMobileEnabled(boolean enabled) {
        this.mMobileEnabled = enabled;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public boolean isMobileEnabled() {
        return this.mMobileEnabled;
    }

    public boolean isDesktopEnabled() {
        return this.mDesktopEnabled;
    }

    public boolean isEmailEnabled() {
        return this.mEmailEnabled;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this object.
     */
    public List<String> getEmailProvider() {
        return this.email_provider;
    }

    public String getEmailRecipeint() {
        return this.email_recipient;
    }
}
