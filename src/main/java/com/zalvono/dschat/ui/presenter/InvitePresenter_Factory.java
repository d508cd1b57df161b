/*
 * Supplies InvitePresenter instances for Dagger. get() takes an AccountManager and a
 * PreferencesHelper from their providers, passes them to the constructor, runs the members
 * injector on the new presenter, and returns it. create wraps the constructor, and
 * newInvitePresenter builds a presenter directly with no members injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class InvitePresenter_Factory implements Factory<InvitePresenter> {
  private final MembersInjector<InvitePresenter> invitePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public InvitePresenter_Factory(
      MembersInjector<InvitePresenter> invitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is
    // accepted here and fails at the first get().
    assert invitePresenterMembersInjector != null;
    this.invitePresenterMembersInjector = invitePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public InvitePresenter get() {
    // A new presenter is built on every call, and both dependencies are requested again from their
    // providers, so any sharing depends on each provider's scope.
    return MembersInjectors.injectMembers(
        invitePresenterMembersInjector,
        new InvitePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<InvitePresenter> create(
      MembersInjector<InvitePresenter> invitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new InvitePresenter_Factory(
        invitePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  public static InvitePresenter newInvitePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new InvitePresenter(accountManager, preferencesHelper);
  }
}
