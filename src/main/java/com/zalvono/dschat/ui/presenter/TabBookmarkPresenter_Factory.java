/*
 * Dagger factory for TabBookmarkPresenter. get() builds a new presenter from the AccountManager
 * that the provider supplies, then passes it through the members injector before returning it;
 * create() only wraps the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TabBookmarkPresenter_Factory implements Factory<TabBookmarkPresenter> {
  private final MembersInjector<TabBookmarkPresenter> tabBookmarkPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public TabBookmarkPresenter_Factory(
      MembersInjector<TabBookmarkPresenter> tabBookmarkPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null argument fails
    // later, when get() is called.
    assert tabBookmarkPresenterMembersInjector != null;
    this.tabBookmarkPresenterMembersInjector = tabBookmarkPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public TabBookmarkPresenter get() {
    // Each call asks the provider for an AccountManager and then runs member injection on the new
    // presenter, so the constructor finishes before any injected fields are set.
    return MembersInjectors.injectMembers(
        tabBookmarkPresenterMembersInjector, new TabBookmarkPresenter(accountManagerProvider.get()));
  }

  /**
   * Static entry point with the same arguments and checks as the constructor.
   */
  public static Factory<TabBookmarkPresenter> create(
      MembersInjector<TabBookmarkPresenter> tabBookmarkPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new TabBookmarkPresenter_Factory(
        tabBookmarkPresenterMembersInjector, accountManagerProvider);
  }
}
