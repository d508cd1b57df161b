/*
 * Lazily creates and caches the injection component for preference-screen subclasses. The
 * component comes from the application's user component, which is built from the account held in
 * preferences whenever the application does not already hold one.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.preference.PreferenceFragment;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.FragmentComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.UserModule;

public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Null until the first call that finds or creates a user component.
     */
    private FragmentComponent mFragmentComponent;

    public BasePreferenceFragment() {
    }

    protected FragmentComponent getFragmentComponent() {
        if (mFragmentComponent == null) {
            // Requires an attached fragment, since getActivity() is null otherwise.
            Activity activity = getActivity();
            App app = App.getInstance(activity);
            UserComponent userComponent = app.getUserComponent();
            if (userComponent == null) {
                // When no account has been stored, no user component can be made.
                MyAccount account = new PreferencesHelper(activity, new Gson()).getAccount();
                if (account != null) {
                    userComponent = app.createUserComponent(new UserModule(activity, account));
                }
            }
            // Without a user component the field stays null and the method returns null.
            if (userComponent != null) {
                mFragmentComponent = userComponent.plus(new FragmentModule(this));
            }
        }

        return mFragmentComponent;
    }
}
