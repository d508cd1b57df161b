/*
 * Creates VoteResultPresenter objects for Dagger. get() asks the provider for an AccountManager,
 * constructs the presenter through its package-private constructor, and runs the members injector
 * on it before returning. create builds a factory from the two inputs; newVoteResultPresenter
 * skips member injection and only calls the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VoteResultPresenter_Factory implements Factory<VoteResultPresenter> {
  private final MembersInjector<VoteResultPresenter> voteResultPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public VoteResultPresenter_Factory(
      MembersInjector<VoteResultPresenter> voteResultPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Checked only when assertions are enabled, so a null input otherwise shows up as an exception
    // on the first get().
    assert voteResultPresenterMembersInjector != null;
    this.voteResultPresenterMembersInjector = voteResultPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public VoteResultPresenter get() {
    return MembersInjectors.injectMembers(
        voteResultPresenterMembersInjector,
        new VoteResultPresenter(accountManagerProvider.get()));
  }

  public static Factory<VoteResultPresenter> create(
      MembersInjector<VoteResultPresenter> voteResultPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new VoteResultPresenter_Factory(
        voteResultPresenterMembersInjector, accountManagerProvider);
  }

  public static VoteResultPresenter newVoteResultPresenter(AccountManager accountManager) {
    return new VoteResultPresenter(accountManager);
  }
}
