/*
 * Shows the login settings screen: the base settings activity is set up first, then the
 * login_settings preference XML is loaded and the screen is titled with the matching string.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;

import com.zalvono.dschat.R;

public class LoginSettingsActivity extends BaseSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.login_settings);
    }

    @Override
    protected int getTitleResId() {
        return R.string.login_settings;
    }

}
