/*
 * Dagger factory for TabPostPresenter. get() constructs a presenter from the provided
 * AccountManager and then applies the members injector; create() only forwards to the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TabPostPresenter_Factory implements Factory<TabPostPresenter> {
  private final MembersInjector<TabPostPresenter> tabPostPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public TabPostPresenter_Factory(
      MembersInjector<TabPostPresenter> tabPostPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These checks run only with Java assertions enabled, so a null argument otherwise shows up in
    // get().
    assert tabPostPresenterMembersInjector != null;
    this.tabPostPresenterMembersInjector = tabPostPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public TabPostPresenter get() {
    // Each call produces a new presenter; fields are injected after the constructor has run.
    return MembersInjectors.injectMembers(
        tabPostPresenterMembersInjector, new TabPostPresenter(accountManagerProvider.get()));
  }

  public static Factory<TabPostPresenter> create(
      MembersInjector<TabPostPresenter> tabPostPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new TabPostPresenter_Factory(tabPostPresenterMembersInjector, accountManagerProvider);
  }
}
