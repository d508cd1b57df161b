/*
 * Shows the local settings screen, inflated from an XML preference resource, and writes the user's
 * changes through PreferencesHelper. onCreate inflates the resource first and then has the
 * fragment component inject the helper and the download cache. Only after that does it attach
 * listeners and fill summaries, because both summary helpers read the injected fields. onResume
 * refreshes the cache size summary and, below Android 8.0, the notification summary, so changes
 * made in the cache or notification activities started from here show up on return.
 */
package com.zalvono.dschat.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.NotificationSettingActivity;
import com.zalvono.dschat.ui.activity.PreferenceCacheActivity;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

import javax.inject.Inject;

public class PrefLocalSettingFragment extends BasePreferenceFragment implements IfTitleFragment {
    private static final String TAG = PrefLocalSettingFragment.class.getSimpleName();

    @Inject PreferencesHelper mPreferencesHelper;
    @Inject DownloadCache mDownloadCache;

    /**
     * Kept as fields because onResume rewrites their summaries. Both stay null until onCreate
     * looks them up.
     */
    PreferenceScreen mCacheManagement;
    PreferenceScreen mNotificationPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume because the cache management screen opened from here may have
        // changed the cache size.
        getCacheUsedSize();

        getNotificationSettingBelowApiOreo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below. Each key looked up must exist in this
        // resource, or the cast yields null and the following listener call throws
        // NullPointerException.
        addPreferencesFromResource(R.xml.pref_local_settings);

        // Injection sits after inflation but before any listener or summary code that reads
        // mPreferencesHelper or mDownloadCache.
        getFragmentComponent().inject(this);

        SwitchPreference sendByEnter = (SwitchPreference) findPreference("send_by_enter");
        sendByEnter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // A SwitchPreference passes its new state as a Boolean, which is unboxed here.
                // Returning true lets the preference keep and show the new value as well.
                mPreferencesHelper.setSendByEnter((boolean) o);
                return true;
            }
        });

        ListPreference uploadQuality = (ListPreference) findPreference("image_upload_quality");
        uploadQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // A ListPreference passes the chosen entry value as a String, which is handed on
                // unchanged.
                mPreferencesHelper.setImageUploadQuality((String) o);
                return true;
            }
        });

        mCacheManagement = (PreferenceScreen) findPreference("cache_management");
        getCacheUsedSize();
        mCacheManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PreferenceCacheActivity.class);
                startActivity(intent); // go to cache management activity
                return true;
            }
        });

        // On Android 8.0 and up, a click opens the system notification settings for this app.
        // Below that, an in-app activity handles the click and the summary is built from the
        // stored flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API Oreo and above
            mNotificationPref = (PreferenceScreen) findPreference("notification_setting");
            mNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(26)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Open notification setting directly
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // EXTRA_APP_PACKAGE tells the system screen which app's settings to show.
                    // getActivity() must be attached while the click is handled.
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                    return true;
                }
            });

        } else { // below API Oreo
            mNotificationPref = (PreferenceScreen) findPreference("notification_setting");
            // Fills the summary as soon as the preference is found. onResume fills it again after
            // the user comes back from NotificationSettingActivity.
            getNotificationSettingBelowApiOreo();
            // Go to new activity to change notification setting
            mNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), NotificationSettingActivity.class);
                    startActivity(intent); // go to notification setting activity
                    return true;
                }
            });
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.settings;
    }

    /**
     * Get the used size of cache and set text to preference summary.
     *
     */
    private void getCacheUsedSize() {
        // Does nothing while either field is still null, such as before onCreate has found the
        // preference or before injection.
        if(mCacheManagement != null && mDownloadCache != null) {
            mCacheManagement.setSummary(mDownloadCache.getStringOfCacheUsedSize());
        }
    }

    /**
     * Get the notification setting below API Oreo and set text to preference summary.
     *
     */
    private void getNotificationSettingBelowApiOreo() {
        // Repeats the caller's version check, so the call from onResume does nothing on Android
        // 8.0 and up, where no notification summary is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Each enabled option adds its label plus two spaces, and the screen label, added
            // last, gets no separator. With vibration and sound on but light and screen off, the
            // result is the vibration label, two spaces, the sound label and two trailing spaces.
            String notificationStr = "";
            if (mPreferencesHelper.getNotificationVibration()) {
                notificationStr += getResources().getString(R.string.notification_vibration) + "  ";
            }
            if (mPreferencesHelper.getNotificationSound()) {
                notificationStr += getResources().getString(R.string.notification_sound) + "  ";
            }
            if (mPreferencesHelper.getNotificationLight()) {
                notificationStr += getResources().getString(R.string.notification_light) + "  ";
            }
            if (mPreferencesHelper.getNotificationScreen()) {
                notificationStr += getResources().getString(R.string.notification_screen);
            }
            // An empty string means all four flags are off, so the none label is shown instead of
            // a blank summary.
            if (notificationStr.equals("")) {
                notificationStr = getResources().getString(R.string.none);
            }
            mNotificationPref.setSummary(notificationStr);
        }
    }
}
