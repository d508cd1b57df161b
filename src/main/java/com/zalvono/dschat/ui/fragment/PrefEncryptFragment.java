/*
 * Shows the encryption settings screen and offers only the key actions that fit the stored key
 * pair. onCreate injects the API manager, loads the preference XML, looks up five screens, wires
 * four of them to open EncryptActivity with a matching option and request code, then calls
 * invalidate. invalidate rebuilds the visible set of actions. It runs again after any successful
 * result from EncryptActivity, and when a key_update PasscodeEvent arrives while the fragment is
 * started.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.google.gson.Gson;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.PasscodeEvent;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.EncryptActivity;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrefEncryptFragment extends BasePrefFragment implements IfTitleFragment {

    private static final String TAG = PrefEncryptFragment.class.getSimpleName();

    /**
     * Built in onCreate from the activity and a new Gson, not injected.
     */
    private PreferencesHelper mPreferencesHelper;

    @Inject ApiManager mApiManager;

    private PreferenceScreen mEncryptPref;
    private PreferenceScreen mSetupPref;
    private PreferenceScreen mDecryptPref;
    private PreferenceScreen mChangePref;
    private PreferenceScreen mRenewPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentComponent().inject(this);
        addPreferencesFromResource(R.xml.pref_encrypt);

        mPreferencesHelper = new PreferencesHelper(getActivity(), new Gson());

        // The casts require these keys to exist in pref_encrypt as PreferenceScreen entries; the
        // four children are kept in fields so invalidate can remove and re-add them.
        mEncryptPref = (PreferenceScreen) findPreference("encrypt");
        mSetupPref = (PreferenceScreen) findPreference("setup_passphrase");
        mDecryptPref = (PreferenceScreen) findPreference("decrypt");
        mChangePref = (PreferenceScreen) findPreference("change_passphrase");
        mRenewPref = (PreferenceScreen) findPreference("renew_key");

        mSetupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), EncryptActivity.class);
                // The option extra and the request code are the same constant, so both
                // EncryptActivity and onActivityResult can tell which action ran.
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

        invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so key updates posted while the fragment is
        // stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with RESULT_OK refreshes the list; a cancelled result leaves it
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            invalidate();
        }
    }

    private void invalidate() {
        // All four are removed first so the additions below leave exactly one valid set; removing
        // one that is not present just returns false.
        mEncryptPref.removePreference(mSetupPref);
        mEncryptPref.removePreference(mDecryptPref);
        mEncryptPref.removePreference(mChangePref);
        mEncryptPref.removePreference(mRenewPref);

        // No public key offers setup; a public key without a private key offers decrypt; both keys
        // offer change, plus renew when the server supports the user API at version 2.
        SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
        if (SyKeyPair.noPublicKey(keyPair)) {
            mEncryptPref.addPreference(mSetupPref);
        } else if (SyKeyPair.noPrivateKey(keyPair)) {
            mEncryptPref.addPreference(mDecryptPref);
        } else {
            mEncryptPref.addPreference(mChangePref);
            if (mApiManager.support("SYNO.Chat.User", 2)) {
                mEncryptPref.addPreference(mRenewPref);
            }
        }
    }

    /**
     * Delivered on the main thread because invalidate changes the preference hierarchy; actions
     * other than key_update are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(PasscodeEvent event) {
        String action = event.action();
        switch (action) {
            case "key_update":
                invalidate();
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.encrypt_option;
    }
}
