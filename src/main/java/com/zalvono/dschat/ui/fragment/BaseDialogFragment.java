/*
 * Lazily builds and caches the injection component that dialog subclasses use to inject
 * themselves. It is derived from the application's user component, which is created on demand from
 * the account saved in preferences when the application does not yet have one.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.FragmentComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.UserModule;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Null until a user component exists, then reused by every later call.
     */
    private FragmentComponent mFragmentComponent;

    public BaseDialogFragment() {
    }

    protected FragmentComponent getFragmentComponent() {
        // Call only after the fragment is attached, because the context comes from getContext().
        if (mFragmentComponent == null) {
            Context context = getContext();
            App app = App.getInstance(context);
            UserComponent userComponent = app.getUserComponent();
            // No user component yet, so rebuild it from the stored account; with no stored account
            // the method returns null.
            if (userComponent == null) {
                MyAccount account = new PreferencesHelper(context, new Gson()).getAccount();
                if (account != null) {
                    userComponent = app.createUserComponent(new UserModule(context, account));
                }
            }
            if (userComponent != null) {
                mFragmentComponent = userComponent.plus(new FragmentModule(this));
            }
        }

        return mFragmentComponent;
    }

    /**
     * Has no body here, so calling it has no effect unless a subclass overrides it.
     */
    public void dismissFragmentWhenDisjoinChannel(){

    }
}
