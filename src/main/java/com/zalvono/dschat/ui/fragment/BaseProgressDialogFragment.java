/*
 * Lazily builds and caches the fragment component from the app's user component. With no user
 * component yet, it builds one from the account saved in preferences; with no saved account the
 * getter returns null.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;

import com.devspark.progressfragment.ProgressDialogFragment;
import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.FragmentComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.UserModule;

public class BaseProgressDialogFragment extends ProgressDialogFragment {
    private FragmentComponent mFragmentComponent;

    protected FragmentComponent getFragmentComponent() {
        // Only a non-null component is cached, so a call that returned null retries the whole
        // lookup next time.
        if (mFragmentComponent == null) {
            Context context = getContext();
            App app = App.getInstance(context);
            UserComponent userComponent = app.getUserComponent();

            if (userComponent == null) {
                // Built directly because no component exists yet to inject one.
                PreferencesHelper preferencesHelper = new PreferencesHelper(context, new Gson());
                MyAccount account = preferencesHelper.getAccount();
                if (account != null) {
                    userComponent = app.createUserComponent(new UserModule(context, account));
                }
            }

            // Still null here only when neither the app nor a saved account gave a user component,
            // so callers must handle a null result.
            if (userComponent != null) {
                mFragmentComponent = userComponent.plus(new FragmentModule(this));
            }
        }
        return mFragmentComponent;
    }
}
