/*
 * Supplies DrawerPresenter instances to Dagger the same way: get() takes an AccountManager and a
 * PreferencesHelper from the stored providers, constructs the presenter, and runs the members
 * injector on it before returning it. No Context is needed here.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DrawerPresenter_Factory implements Factory<DrawerPresenter> {
  private final MembersInjector<DrawerPresenter> drawerPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public DrawerPresenter_Factory(
      MembersInjector<DrawerPresenter> drawerPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    assert drawerPresenterMembersInjector != null;
    this.drawerPresenterMembersInjector = drawerPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public DrawerPresenter get() {
    // Both providers are queried on every call, so a provider that does not cache gives each
    // presenter its own dependency.
    return MembersInjectors.injectMembers(
        drawerPresenterMembersInjector,
        new DrawerPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Forwards the three arguments to the constructor; the factory it returns does not cache, so
   * each get() builds a new presenter.
   */
  public static Factory<DrawerPresenter> create(
      MembersInjector<DrawerPresenter> drawerPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new DrawerPresenter_Factory(
        drawerPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Skips members injection, so only the two constructor arguments are set on the result.
   */
  public static DrawerPresenter newDrawerPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new DrawerPresenter(accountManager, preferencesHelper);
  }
}
