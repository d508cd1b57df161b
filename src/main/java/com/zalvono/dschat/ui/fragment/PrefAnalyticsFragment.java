/*
 * Links the analytics_enable switch to UDCHelper: its shown state is read from UDCHelper on
 * create, and each change is written back.
 */
package com.zalvono.dschat.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.zalvono.dschat.R;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

/**
 * Settings screen with one switch that turns usage data collection on or off.
 */
public class PrefAnalyticsFragment extends PreferenceFragment implements IfTitleFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_analytics);
        // The cast assumes the key names a SwitchPreference in pref_analytics; if the key is
        // missing, findPreference gives null and the next line throws.
        SwitchPreference enable = (SwitchPreference) findPreference("analytics_enable");
        // The shown state comes from UDCHelper rather than from what the preference file holds.
        enable.setChecked(UDCHelper.isEnabled());
        enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // A switch passes its new value as a Boolean; returning true also lets the
                // preference keep the change.
                UDCHelper.setEnabled((boolean) o);
                return true;
            }
        });
    }

    @Override
    public int getTitleResId() {
        return R.string.analytics;
    }
}
