/*
 * Shows NotificationSettingFragment inside BaseSettingActivity's app-compat frame, under the
 * notification setting title.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.fragment.NotificationSettingFragment;

/**
 * Hosts the in-app notification switches, used below Android O where there are no system
 * notification channels.
 */
public class NotificationSettingActivity extends BaseSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation. After recreation the FragmentManager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new NotificationSettingFragment()).commit();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity accepts only this one fragment class by name.
        return NotificationSettingFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected int getTitleResId() {
        return R.string.notification_setting;
    }
}
