/*
 * Adds to the library's progress fragment a cached injection component and two helpers that switch
 * between the progress indicator and the content. The component is taken from the application's
 * user component, which is created from the preference-stored account when missing; the component
 * is then extended with a module wrapping this fragment.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;

import com.devspark.progressfragment.ProgressFragment;
import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.FragmentComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.UserModule;

public class BaseProgressFragment extends ProgressFragment {

    /**
     * Created on first successful call and returned unchanged afterwards.
     */
    private FragmentComponent mFragmentComponent;

    public BaseProgressFragment() {
    }

    protected FragmentComponent getFragmentComponent() {
        if (mFragmentComponent == null) {
            // Must be called while attached, because getContext() is null before onAttach.
            Context context = getContext();
            App app = App.getInstance(context);
            UserComponent userComponent = app.getUserComponent();
            // Rebuilds the user component from the stored account when the application has none.
            if (userComponent == null) {
                MyAccount account = new PreferencesHelper(context, new Gson()).getAccount();
                if (account != null) {
                    userComponent = app.createUserComponent(new UserModule(context, account));
                }
            }
            // No account and no user component means this returns null.
            if (userComponent != null) {
                mFragmentComponent = userComponent.plus(new FragmentModule(this));
            }
        }

        return mFragmentComponent;
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void dismissFragmentWhenDisjoinChannel(){

    }

    /** Hides the content behind the progress indicator. */
    public void showProgress() {
        setContentShown(false);
    }

    /** Shows the content again, or the empty view when empty is true. */
    public void hideProgress(boolean empty) {
        // The empty flag is set before the content is revealed, so the reveal shows the view
        // matching that flag.
        setContentEmpty(empty);
        setContentShown(true);
    }
}
