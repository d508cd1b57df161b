/*
 * Creates SearchPresenter objects for Dagger. get() fetches an AccountManager from
 * accountManagerProvider and constructs a new SearchPresenter with it. It runs the members
 * injector on that instance before returning it. No instance is cached, so every get() yields a
 * new presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SearchPresenter_Factory implements Factory<SearchPresenter> {
  private final MembersInjector<SearchPresenter> searchPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public SearchPresenter_Factory(
      MembersInjector<SearchPresenter> searchPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Checked only with assertions enabled; otherwise null arguments are stored unchecked.
    assert searchPresenterMembersInjector != null;
    this.searchPresenterMembersInjector = searchPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SearchPresenter get() {
    return MembersInjectors.injectMembers(
        searchPresenterMembersInjector, new SearchPresenter(accountManagerProvider.get()));
  }

  /**
   * Same as the constructor, exposed as a static factory method.
   */
  public static Factory<SearchPresenter> create(
      MembersInjector<SearchPresenter> searchPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new SearchPresenter_Factory(searchPresenterMembersInjector, accountManagerProvider);
  }
}
