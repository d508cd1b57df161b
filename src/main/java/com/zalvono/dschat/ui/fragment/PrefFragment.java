/*
 * Renders the main settings screen on top of the account-info rows inherited from
 * PrefInfoFragment. It wires the message-sending, image-quality, cache, notification and
 * encryption rows to stored preferences or to other activities. The encryption category is rebuilt
 * by invalidate(), which loads the current user off the main thread and shows only the row that
 * fits the stored key pair. invalidate() runs once at the end of initView(), again after any
 * encryption activity returns RESULT_OK, and again on a "key_update" event received while the
 * fragment is started. onResume() refreshes the cache-size, notification and analytics summaries.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.support.annotation.RequiresApi;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.event.PasscodeEvent;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.activity.EncryptActivity;
import com.zalvono.dschat.ui.activity.NotificationSettingActivity;
import com.zalvono.dschat.ui.activity.PreferenceCacheActivity;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.UDCHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class PrefFragment extends PrefInfoFragment {
    private static final String TAG = "PrefFragment";
    private PreferenceScreen mCacheManagement;
    private PreferenceScreen mNotificationPref;
    /**
     * The category and its four screens stay referenced even while they are detached, so that
     * invalidate() can remove and re-add them by reference.
     */
    private PreferenceCategory mEncryptPref;
    private PreferenceScreen mSetupPref;
    private PreferenceScreen mDecryptPref;
    private PreferenceScreen mChangePref;
    private PreferenceScreen mRenewPref;
    private PreferenceScreen mAnalytics;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop(), so key-update events reach onPreferenceEvent only
        // between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing here picks up changes made in the cache and notification activities that this
        // screen launches, once the user returns.
        getCacheUsedSize();
        getNotificationSettingBelowApiOreo();
        final int onOrOffTextId = UDCHelper.isEnabled() ? R.string.str_on : R.string.str_off;
        // mAnalytics is null until initView() has run, and the on/off summary is shown only when
        // DeviceUtil reports a mobile device.
        if (mAnalytics != null && DeviceUtil.isMobile(getActivity())) {
            mAnalytics.setSummary(onOrOffTextId);
        }
    }

    @Override
    protected void initView() {
        // Overrides the base layout, so pref_login_info is never loaded here; initInfoPref() must
        // still run to bind the inherited info rows this layout contains.
        addPreferencesFromResource(R.xml.pref_setting);
        initInfoPref();
        SwitchPreference sendOnEndPref = (SwitchPreference) findPreference("send_by_enter");
        sendOnEndPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast relies on the value coming from a SwitchPreference, and returning true
                // lets the switch keep its new state.
                mPreferencesHelper.setSendByEnter((Boolean) newValue);
                return true;
            }
        });
        ListPreference imageUploadQualityPref = (ListPreference) findPreference("image_upload_quality");
        imageUploadQualityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // ListPreference supplies the chosen entry value as a String, which is stored as
                // given.
                mPreferencesHelper.setImageUploadQuality((String) newValue);
                return true;
            }
        });
        mCacheManagement = (PreferenceScreen) findPreference("cache_management");
        // The summary is filled once here so it is not blank before the first onResume().
        getCacheUsedSize();
        mCacheManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent goCacheIntent = new Intent(getActivity(), PreferenceCacheActivity.class);
                startActivity(goCacheIntent);
                return true;
            }
        });
        // On API 26 and above, notifications are configured in the system settings for a channel,
        // so the row opens that page rather than the in-app settings activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationPref = (PreferenceScreen) findPreference("notification_setting");
            mNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.O)
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the system page for this package's "ds_chat_channel" channel.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, "ds_chat_channel");
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            mNotificationPref = (PreferenceScreen) findPreference("notification_setting");
            // Below API 26, the summary lists the enabled notification options, and tapping opens
            // NotificationSettingActivity.
            getNotificationSettingBelowApiOreo();
            mNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent goNotificationIntent = new Intent(getActivity(), NotificationSettingActivity.class);
                    startActivity(goNotificationIntent);
                    return true;
                }
            });
        }
        mEncryptPref = (PreferenceCategory) findPreference("encrypt");
        mSetupPref = (PreferenceScreen) findPreference("setup_passphrase");
        mDecryptPref = (PreferenceScreen) findPreference("decrypt");
        mChangePref = (PreferenceScreen) findPreference("change_passphrase");
        mRenewPref = (PreferenceScreen) findPreference("renew_key");
        // Each of the four encryption rows starts EncryptActivity with its option passed both as
        // the extra and as the request code; onActivityResult re-runs invalidate() on success
        // whatever the code.
        mSetupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EncryptActivity.class);
                intent.putExtra("encryptOption", EncryptActivity.SETUP);
                startActivityForResult(intent, EncryptActivity.SETUP);
                return true;
            }
        });
        mDecryptPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EncryptActivity.class);
                intent.putExtra("encryptOption", EncryptActivity.DECRYPT);
                startActivityForResult(intent, EncryptActivity.DECRYPT);
                return true;
            }
        });
        mChangePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EncryptActivity.class);
                intent.putExtra("encryptOption", EncryptActivity.CHANGE);
                startActivityForResult(intent, EncryptActivity.CHANGE);
                return true;
            }
        });
        mRenewPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EncryptActivity.class);
                intent.putExtra("encryptOption", EncryptActivity.RENEW);
                startActivityForResult(intent, EncryptActivity.RENEW);
                return true;
            }
        });
        mAnalytics = (PreferenceScreen) findPreference("analytics");
        // Called last because invalidate() needs every encryption field assigned.
        invalidate();
    }

    /**
     * Get and set cache size
     */
    private void getCacheUsedSize() {
        // Both can be null, for example when onResume() runs for a layout that lacks the cache
        // row, so the summary is updated only when both exist.
        if (mCacheManagement != null && mDownloadCache != null) {
            mCacheManagement.setSummary(mDownloadCache.getStringOfCacheUsedSize());
        }
    }

    /**
     * Get and set notification setting
     */
    private void getNotificationSettingBelowApiOreo() {
        // On API 26 and above this row has no summary to build, because the system owns channel
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        String result = "";
        if (mPreferencesHelper.getNotificationVibration()) {
            // Each enabled label is followed by two spaces except the last option. With vibration
            // and light on, the summary becomes the vibration label, two spaces, the light label,
            // two spaces.
            result += getResources().getString(R.string.notification_vibration) + "  ";
        }
        if (mPreferencesHelper.getNotificationSound()) {
            result += getResources().getString(R.string.notification_sound) + "  ";
        }
        if (mPreferencesHelper.getNotificationLight()) {
            result += getResources().getString(R.string.notification_light) + "  " ;
        }
        if (mPreferencesHelper.getNotificationScreen()) {
            result += getResources().getString(R.string.notification_screen);
        }
        // With every option off, the summary shows the "none" string rather than an empty line.
        if (result.equals("")) {
            result = getResources().getString(R.string.none);
        }
        mNotificationPref.setSummary(result);
    }

    private void invalidate() {
        // defer() delays the user lookup until subscription, so both the id read and the query run
        // on the io scheduler; the result is then delivered on the main thread, where the
        // preference tree may be changed.
        Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                final int myUserId = mPreferencesHelper.getMyUserId();
                return mAccountManager.queryUser(myUserId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // Encryption rows appear only when the server grants the
                        // "channel_encryption" privilege and local preferences also allow it.
                        final boolean enabledEncryption = user.hasPrivilege("channel_encryption") &&
                                mPreferencesHelper.allowEncryption();
                        if (enabledEncryption) {
                            // Removing all four first keeps repeated invalidate() calls from
                            // leaving stale rows or adding the same row twice.
                            mEncryptPref.removePreference(mSetupPref);
                            mEncryptPref.removePreference(mDecryptPref);
                            mEncryptPref.removePreference(mChangePref);
                            mEncryptPref.removePreference(mRenewPref);
                            final SyKeyPair keyPair = mPreferencesHelper.getKeyPair();

                            // A missing public key offers setup. A public key without a private
                            // key offers decrypt. Having both offers change, plus renew when the
                            // API supports it.
                            if (SyKeyPair.noPublicKey(keyPair)) {
                                mEncryptPref.addPreference(mSetupPref);
                            } else if (SyKeyPair.noPrivateKey(keyPair)) {
                                mEncryptPref.addPreference(mDecryptPref);
                            } else {
                                mEncryptPref.addPreference(mChangePref);
                                // Renew is added only when ApiManager reports support for this API
                                // at version 2.
                                if (mApiManager.support("SYNO.Chat.User", 2)) {
                                    mEncryptPref.addPreference(mRenewPref);
                                }
                            }
                        } else {
                            // The whole category is detached from the screen, so later calls in
                            // this state only repeat the removal.
                            getPreferenceScreen().removePreference(mEncryptPref);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Failed to query the current user", throwable);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed encryption flows leave the rows as they are.
        if (resultCode == Activity.RESULT_OK) {
            invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(PasscodeEvent event) {
        // Only the "key_update" action triggers a rebuild; other actions are ignored.
        switch (event.action()) {
            case "key_update":
                invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.settings;
    }
}
