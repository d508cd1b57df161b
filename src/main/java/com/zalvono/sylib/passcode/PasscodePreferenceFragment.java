/*
 * Settings screen for the passcode. It inflates the preference XML, then shows or hides the
 * change, expiration and fingerprint entries according to the stored enable flag and device
 * fingerprint support. Toggling the enable switch does not flip it directly; instead it opens the
 * passcode screen with a type chosen from the current flag. The fragment refreshes when
 * KEY_PASSCODE_ENABLE changes in shared preferences, through the listener registered in onCreate
 * and removed in onDestroy. The expiration list shows its chosen entry as its summary.
 */
package com.zalvono.sylib.passcode;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.VisibleForTesting;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;

public class PasscodePreferenceFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = PasscodePreferenceFragment.class.getSimpleName();

    private SwitchPreference mPasswordEnablePreference;
    private Preference mPasswordChangePreference;
    private SwitchPreference mFingerPrintEnablePreference;
    private ListPreference prefPasscodeExpiration;
    private FingerprintHelperInterface mFingerprintHelperInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform fingerprint APIs that FingerprintHelper wraps need API 23, so older devices
        // get a helper with the same interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelperInterface = new FingerprintHelper(getActivity());
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }

        addPreferencesFromResource(R.xml.preference_configure_passcode);

        // Registered before updateUI so that later writes to KEY_PASSCODE_ENABLE refresh the
        // screen while the fragment lives.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);

        mPasswordEnablePreference = (SwitchPreference) findPreference(PasscodeCommon.KEY_PASSCODE_ENABLE);
        mPasswordEnablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                onPasscodeEnableClick();
                // Returning false rejects the switch's own change, so its checked state comes only
                // from updateUI reading the stored flag.
                return false;
            }
        });

        mPasswordChangePreference = findPreference(PasscodeCommon.KEY_PASSCODE_CHANGE);
        mPasswordChangePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return onPasscodeChangeClick();
            }
        });

        prefPasscodeExpiration = (ListPreference) findPreference(PasscodeCommon.KEY_PASSCODE_EXPIRATION);
        // getEntry is the label of the stored value, so the summary is right from the start;
        // onPreferenceChange keeps it current afterwards.
        prefPasscodeExpiration.setSummary(prefPasscodeExpiration.getEntry());
        prefPasscodeExpiration.setOnPreferenceChangeListener(this);
        prefPasscodeExpiration.setWidgetLayoutResource(R.layout.enter_icon_layout);
        mFingerPrintEnablePreference = (SwitchPreference) findPreference(PasscodeCommon.KEY_FINGERPRINT_ENABLE);
        mFingerPrintEnablePreference.setOnPreferenceChangeListener(this);

        String app_name = getString(R.string.app_name);
        String summary = getString(R.string.use_fingerprint_to_unlock).replace("[__APP__]", app_name);
        mFingerPrintEnablePreference.setSummary(summary);

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume from the stored flag and current device support, in addition
        // to the check updateUI makes in onCreate.
        checkFingerprintVisible();
    }

    private void checkFingerprintVisible() {
        setFingerprintPreferences(getPreferenceScreen(),
                PasscodeCommon.getPasscodeEnable(getActivity())
                && mFingerprintHelperInterface.isSupportFingerprint());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updateUI() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        boolean isPasscodeEnable = PasscodeCommon.getPasscodeEnable(getActivity());
        mPasswordEnablePreference.setChecked(isPasscodeEnable);

        setOtherPreferences(preferenceScreen, isPasscodeEnable);


    }

    /**
     * Fingerprint visibility also requires device support, so with the flag on and no support,
     * only the change and expiration entries are shown.
     */
    protected void setOtherPreferences(PreferenceScreen preferenceScreen, boolean isPasscodeEnable) {
        if (isPasscodeEnable) {
            preferenceScreen.addPreference(mPasswordChangePreference);
            preferenceScreen.addPreference(prefPasscodeExpiration);
        } else {
            preferenceScreen.removePreference(mPasswordChangePreference);
            preferenceScreen.removePreference(prefPasscodeExpiration);
        }

        setFingerprintPreferences(preferenceScreen,
                isPasscodeEnable && mFingerprintHelperInterface.isSupportFingerprint());
    }

    @VisibleForTesting
    void setFingerprintPreferences(PreferenceScreen preferenceScreen, boolean supportFingerprint) {
        if (supportFingerprint) {
            preferenceScreen.addPreference(mFingerPrintEnablePreference);
        } else {
            preferenceScreen.removePreference(mFingerPrintEnablePreference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the enable key triggers a refresh; the expiration and fingerprint entries update
        // through their own widgets.
        if (PasscodeCommon.KEY_PASSCODE_ENABLE.equals(key)) {
            updateUI();
        }
    }

    private boolean onPasscodeEnableClick() {
        int type;
        if (PasscodeCommon.getPasscodeEnable(getActivity())) {
            // Type 3 is neither TYPE_SETUP nor TYPE_CHANGE, so openPasscodeActivity starts it
            // without expecting a result, whereas TYPE_SETUP is started for REQUEST_SET_PASSCODE.
            type = 3;
        } else {
            type = PasscodeCommon.TYPE_SETUP;
        }

        // The boolean reports only whether the intent was dispatched; the switch's change listener
        // ignores it and returns false.
        return PasscodeCommon.openPasscodeActivity(getActivity(), type);
    }

    private boolean onPasscodeChangeClick() {
        return PasscodeCommon.openPasscodeActivity(getActivity(), PasscodeCommon.TYPE_CHANGE);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // Maps the new stored value to its display label: findIndexOfValue gives its position
            // among the entry values, and that position indexes the entries.
            listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
        }
        // Returning true lets the new value be persisted to shared preferences.
        return true;
    }
}
