/*
 * Supplies a CreateReminderFragment with its presenter and preferences helper from two Dagger
 * Providers. injectMembers rejects a null fragment, then gets the presenter before the preferences
 * helper and assigns both to the fragment's fields. The static inject methods set either field
 * from an existing value without using a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.CreateReminderPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateReminderFragment_MembersInjector implements MembersInjector<CreateReminderFragment> {
    private final Provider<CreateReminderPresenter> mPresenterProvider;
    private final Provider<PreferencesHelper> mPreferenceHelperProvider;

    public CreateReminderFragment_MembersInjector(Provider<CreateReminderPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferenceHelperProvider) {
        // These null checks run only when the JVM has assertions enabled.
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
        assert mPreferenceHelperProvider != null;
        this.mPreferenceHelperProvider = mPreferenceHelperProvider;
    }

    public static MembersInjector<CreateReminderFragment> create(Provider<CreateReminderPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferenceHelperProvider) {
        return new CreateReminderFragment_MembersInjector(mPresenterProvider, mPreferenceHelperProvider);
    }

    @Override
    public void injectMembers(CreateReminderFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injectMembers call invokes get again, so injecting the same fragment twice replaces
        // both fields with fresh objects if the providers create new ones.
        instance.mPresenter = mPresenterProvider.get();
        instance.mPreferenceHelper = mPreferenceHelperProvider.get();
    }

    public static void injectMPresenter(CreateReminderFragment instance, CreateReminderPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }

    public static void injectMPreferenceHelper(CreateReminderFragment instance, PreferencesHelper mPreferenceHelper) {
        instance.mPreferenceHelper = mPreferenceHelper;
    }
}
