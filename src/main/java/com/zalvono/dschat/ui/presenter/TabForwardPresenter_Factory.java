/*
 * Dagger factory for TabForwardPresenter. get() builds a presenter around the AccountManager from
 * its provider and then runs the members injector on it; create() only wraps the constructor,
 * which stores both arguments.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TabForwardPresenter_Factory implements Factory<TabForwardPresenter> {
  private final MembersInjector<TabForwardPresenter> tabForwardPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public TabForwardPresenter_Factory(
      MembersInjector<TabForwardPresenter> tabForwardPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // The null checks run only when Java assertions are enabled; otherwise a missing dependency
    // shows up later, in get().
    assert tabForwardPresenterMembersInjector != null;
    this.tabForwardPresenterMembersInjector = tabForwardPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public TabForwardPresenter get() {
    // A new presenter and a fresh provider lookup on each call; member injection runs only after
    // construction.
    return MembersInjectors.injectMembers(
        tabForwardPresenterMembersInjector, new TabForwardPresenter(accountManagerProvider.get()));
  }

  /**
   * Same result as calling the constructor directly.
   */
  public static Factory<TabForwardPresenter> create(
      MembersInjector<TabForwardPresenter> tabForwardPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new TabForwardPresenter_Factory(
        tabForwardPresenterMembersInjector, accountManagerProvider);
  }
}
