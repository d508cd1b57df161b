/*
 * Creates VoteUsersPresenter objects for Dagger. get() takes an AccountManager from the provider,
 * calls the public constructor, and applies the members injector to the new presenter before
 * returning it. create wraps the injector and provider in a new factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VoteUsersPresenter_Factory implements Factory<VoteUsersPresenter> {
  private final MembersInjector<VoteUsersPresenter> voteUsersPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public VoteUsersPresenter_Factory(
      MembersInjector<VoteUsersPresenter> voteUsersPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These asserts guard the inputs only when assertions are enabled at run time.
    assert voteUsersPresenterMembersInjector != null;
    this.voteUsersPresenterMembersInjector = voteUsersPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public VoteUsersPresenter get() {
    return MembersInjectors.injectMembers(
        voteUsersPresenterMembersInjector,
        new VoteUsersPresenter(accountManagerProvider.get()));
  }

  public static Factory<VoteUsersPresenter> create(
      MembersInjector<VoteUsersPresenter> voteUsersPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new VoteUsersPresenter_Factory(voteUsersPresenterMembersInjector, accountManagerProvider);
  }
}
