/*
 * Builds ChangePasscodePresenter instances for Dagger: get() takes an AccountManager and a
 * PreferencesHelper from their providers, passes them to the presenter's constructor, then runs
 * the members injector over the new object before returning it. create() is the static entry point
 * that wraps the injector and both providers in a factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ChangePasscodePresenter_Factory implements Factory<ChangePasscodePresenter> {
  private final MembersInjector<ChangePasscodePresenter> changePasscodePresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ChangePasscodePresenter_Factory(
      MembersInjector<ChangePasscodePresenter> changePasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null dependency is
    // stored here and fails later, when get() calls it.
    assert changePasscodePresenterMembersInjector != null;
    this.changePasscodePresenterMembersInjector = changePasscodePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ChangePasscodePresenter get() {
    // Each call builds a new presenter and asks both providers again, so whether presenters share
    // an AccountManager or PreferencesHelper depends on how those providers are scoped;
    // injectMembers returns the same instance after injecting it.
    return MembersInjectors.injectMembers(
        changePasscodePresenterMembersInjector,
        new ChangePasscodePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<ChangePasscodePresenter> create(
      MembersInjector<ChangePasscodePresenter> changePasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ChangePasscodePresenter_Factory(
        changePasscodePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
