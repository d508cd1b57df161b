/*
 * Creates VotePresenter objects for Dagger. get() takes an AccountManager from the provider, calls
 * the package-private constructor, then runs the members injector on the new object before
 * returning it. create wraps both inputs in a new factory, while newVotePresenter builds a
 * presenter directly with no member injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VotePresenter_Factory implements Factory<VotePresenter> {
  private final MembersInjector<VotePresenter> votePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public VotePresenter_Factory(
      MembersInjector<VotePresenter> votePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null input fails
    // later, at the first get().
    assert votePresenterMembersInjector != null;
    this.votePresenterMembersInjector = votePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public VotePresenter get() {
    return MembersInjectors.injectMembers(
        votePresenterMembersInjector, new VotePresenter(accountManagerProvider.get()));
  }

  public static Factory<VotePresenter> create(
      MembersInjector<VotePresenter> votePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new VotePresenter_Factory(votePresenterMembersInjector, accountManagerProvider);
  }

  public static VotePresenter newVotePresenter(AccountManager accountManager) {
    return new VotePresenter(accountManager);
  }
}
