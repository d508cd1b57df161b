/*
 * Supplies NamedInvitePresenter objects to Dagger. get() reads an AccountManager and a
 * PreferencesHelper from their providers, constructs the presenter with them, and then runs the
 * members injector over the new object before returning it. Nothing is cached between calls, so
 * each get() produces a separate presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NamedInvitePresenter_Factory implements Factory<NamedInvitePresenter> {
  private final MembersInjector<NamedInvitePresenter> namedInvitePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public NamedInvitePresenter_Factory(
      MembersInjector<NamedInvitePresenter> namedInvitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Null checks happen only with assertions enabled; without them a null provider fails later,
    // when get() calls it.
    assert namedInvitePresenterMembersInjector != null;
    this.namedInvitePresenterMembersInjector = namedInvitePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public NamedInvitePresenter get() {
    // The object is constructed first, then the members injector fills any injected fields or
    // methods on that same instance.
    return MembersInjectors.injectMembers(
        namedInvitePresenterMembersInjector,
        new NamedInvitePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Equivalent to the constructor, but the result is exposed only as a Factory.
   */
  public static Factory<NamedInvitePresenter> create(
      MembersInjector<NamedInvitePresenter> namedInvitePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new NamedInvitePresenter_Factory(namedInvitePresenterMembersInjector,
        accountManagerProvider, preferencesHelperProvider);
  }
}
