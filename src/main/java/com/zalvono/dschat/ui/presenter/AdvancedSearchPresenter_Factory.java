/*
 * Dagger Factory that builds an AdvancedSearchPresenter. get() takes an AccountManager from its
 * Provider, passes it to the constructor, then runs the members injector on the new instance, so
 * every get() yields a fresh presenter. create() is the static entry point that wraps the
 * constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AdvancedSearchPresenter_Factory implements Factory<AdvancedSearchPresenter> {
  private final MembersInjector<AdvancedSearchPresenter> advancedSearchPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public AdvancedSearchPresenter_Factory(
      MembersInjector<AdvancedSearchPresenter> advancedSearchPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks run only when assertions are enabled. Otherwise a null
    // accountManagerProvider surfaces as a NullPointerException at the first get().
    assert advancedSearchPresenterMembersInjector != null;
    this.advancedSearchPresenterMembersInjector = advancedSearchPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AdvancedSearchPresenter get() {
    return MembersInjectors.injectMembers(
        advancedSearchPresenterMembersInjector,
        new AdvancedSearchPresenter(accountManagerProvider.get()));
  }

  public static Factory<AdvancedSearchPresenter> create(
      MembersInjector<AdvancedSearchPresenter> advancedSearchPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new AdvancedSearchPresenter_Factory(advancedSearchPresenterMembersInjector, accountManagerProvider);
  }
}
