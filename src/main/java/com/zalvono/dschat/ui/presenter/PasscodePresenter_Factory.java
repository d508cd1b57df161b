/*
 * Builds a PasscodePresenter on request: each get() pulls a fresh AccountManager and
 * PreferencesHelper from the providers, passes them to the constructor, then runs the members
 * injector over the new object and returns it. The three collaborators are fixed at construction
 * and shared by every later call.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PasscodePresenter_Factory implements Factory<PasscodePresenter> {
  private final MembersInjector<PasscodePresenter> passcodePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public PasscodePresenter_Factory(
      MembersInjector<PasscodePresenter> passcodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null argument is
    // stored and shows up as a NullPointerException on the first get().
    assert passcodePresenterMembersInjector != null;
    this.passcodePresenterMembersInjector = passcodePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public PasscodePresenter get() {
    // Constructor injection comes first and member injection second, so injected fields are still
    // unset while the PasscodePresenter constructor runs; no instance is cached, so two calls give
    // two presenters.
    return MembersInjectors.injectMembers(
        passcodePresenterMembersInjector,
        new PasscodePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<PasscodePresenter> create(
      MembersInjector<PasscodePresenter> passcodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new PasscodePresenter_Factory(
        passcodePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
