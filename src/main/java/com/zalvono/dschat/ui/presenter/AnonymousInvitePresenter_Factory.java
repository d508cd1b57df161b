/*
 * Builds AnonymousInvitePresenter instances for Dagger. Each get() asks the account-manager and
 * preferences providers for their current values, passes them to the presenter constructor, then
 * runs the members injector on the new object before returning it. create() bundles the three
 * dependencies into a factory, and newAnonymousInvitePresenter builds a presenter with no member
 * injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AnonymousInvitePresenter_Factory implements Factory<AnonymousInvitePresenter> {
  private final MembersInjector<AnonymousInvitePresenter> anonymousInvitePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public AnonymousInvitePresenter_Factory(
      MembersInjector<AnonymousInvitePresenter> anonymousInvitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks run only when JVM assertions are enabled; otherwise a null argument is
    // stored and fails later, when get() dereferences it.
    assert anonymousInvitePresenterMembersInjector != null;
    this.anonymousInvitePresenterMembersInjector = anonymousInvitePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public AnonymousInvitePresenter get() {
    // Constructor arguments are supplied first and member injection runs second, so injected
    // fields are not yet set while the constructor body runs.
    return MembersInjectors.injectMembers(
        anonymousInvitePresenterMembersInjector,
        new AnonymousInvitePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<AnonymousInvitePresenter> create(
      MembersInjector<AnonymousInvitePresenter> anonymousInvitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new AnonymousInvitePresenter_Factory(
        anonymousInvitePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Because the members injector is bypassed, any fields or methods that injection would fill are
   * left untouched.
   */
  public static AnonymousInvitePresenter newAnonymousInvitePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new AnonymousInvitePresenter(accountManager, preferencesHelper);
  }
}
