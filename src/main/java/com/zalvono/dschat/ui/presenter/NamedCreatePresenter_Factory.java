/*
 * Supplies NamedCreatePresenter objects to Dagger. A get() call asks both providers for an
 * AccountManager and a PreferencesHelper, passes them to the constructor, and then lets the
 * members injector fill the new object's injected members before returning it. The three
 * collaborators are stored once, and each get() builds a new presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NamedCreatePresenter_Factory implements Factory<NamedCreatePresenter> {
  private final MembersInjector<NamedCreatePresenter> namedCreatePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public NamedCreatePresenter_Factory(
      MembersInjector<NamedCreatePresenter> namedCreatePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These checks are skipped unless assertions are enabled, so a null argument is stored and
    // only fails when get() dereferences it.
    assert namedCreatePresenterMembersInjector != null;
    this.namedCreatePresenterMembersInjector = namedCreatePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public NamedCreatePresenter get() {
    // This is constructor injection followed by member injection on the same object; reversing the
    // order is impossible because there is no instance yet.
    return MembersInjectors.injectMembers(
        namedCreatePresenterMembersInjector,
        new NamedCreatePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * A static convenience creator that returns the new factory behind its Factory interface.
   */
  public static Factory<NamedCreatePresenter> create(
      MembersInjector<NamedCreatePresenter> namedCreatePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new NamedCreatePresenter_Factory(namedCreatePresenterMembersInjector,
        accountManagerProvider, preferencesHelperProvider);
  }
}
