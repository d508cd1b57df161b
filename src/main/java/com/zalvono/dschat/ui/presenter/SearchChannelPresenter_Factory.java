/*
 * Builds SearchChannelPresenter instances for Dagger. get() takes an AccountManager from its
 * provider and passes it to the constructor, then hands the new object to the members injector so
 * its injected members are set before it is returned. Nothing is cached, so each get() call
 * creates a separate presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SearchChannelPresenter_Factory implements Factory<SearchChannelPresenter> {
  private final MembersInjector<SearchChannelPresenter> searchChannelPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public SearchChannelPresenter_Factory(
      MembersInjector<SearchChannelPresenter> searchChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
    // stored unchecked.
    assert searchChannelPresenterMembersInjector != null;
    this.searchChannelPresenterMembersInjector = searchChannelPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SearchChannelPresenter get() {
    return MembersInjectors.injectMembers(
        searchChannelPresenterMembersInjector,
        new SearchChannelPresenter(accountManagerProvider.get()));
  }

  /**
   * Static entry point with the same effect as calling the constructor.
   */
  public static Factory<SearchChannelPresenter> create(
      MembersInjector<SearchChannelPresenter> searchChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new SearchChannelPresenter_Factory(
        searchChannelPresenterMembersInjector, accountManagerProvider);
  }
}
