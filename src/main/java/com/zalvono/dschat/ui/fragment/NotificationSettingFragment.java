/*
 * Shows four notification switches for vibration, sound, light and screen, seeds each from
 * PreferencesHelper and writes every toggle back through it. onCreate first loads the preference
 * XML, then injects the helper, then wires the switches. The switches must exist and the helper
 * must be set before initSwitchPreference runs, or its first setChecked call throws
 * NullPointerException.
 */
package com.zalvono.dschat.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;

import javax.inject.Inject;

public class NotificationSettingFragment extends BasePrefFragment {
    /**
     * These keys must match those in pref_notification_setting, because findPreference returns
     * null for an unknown key and the cast switch would then throw on setChecked.
     */
    public static String VIBRATION = "notification_vibration";
    public static String SOUND = "notification_sound";
    public static String LIGHT = "notification_light";
    public static String SCREEN = "notification_screen";

    /**
     * Stays null until inject runs in onCreate, which fills it through
     * NotificationSettingFragment_MembersInjector.
     */
    @Inject PreferencesHelper mPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification_setting);
        // Must come before initSwitchPreference, which reads mPreferencesHelper at once.
        getFragmentComponent().inject(this);
        initSwitchPreference();
    }

    private void initSwitchPreference() {
        SwitchPreference vibration = (SwitchPreference) findPreference(VIBRATION);
        SwitchPreference sound = (SwitchPreference) findPreference(SOUND);
        SwitchPreference light = (SwitchPreference) findPreference(LIGHT);
        SwitchPreference screen = (SwitchPreference) findPreference(SCREEN);

        // setChecked overrides whatever state the switch restored, so the helper's stored values
        // decide what the user sees.
        vibration.setChecked(mPreferencesHelper.getNotificationVibration());
        sound.setChecked(mPreferencesHelper.getNotificationSound());
        light.setChecked(mPreferencesHelper.getNotificationLight());
        screen.setChecked(mPreferencesHelper.getNotificationScreen());

        // Each listener casts newValue to boolean because a SwitchPreference reports its new state
        // as a Boolean, and returning true lets the switch accept the change.
        vibration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mPreferencesHelper.setNotificationVibration((boolean)newValue);
                return true;
            }
        });

        sound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mPreferencesHelper.setNotificationSound((boolean)newValue);
                return true;
            }
        });

        light.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mPreferencesHelper.setNotificationLight((boolean)newValue);
                return true;
            }
        });

        screen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mPreferencesHelper.setNotificationScreen((boolean)newValue);
                return true;
            }
        });
    }
}
