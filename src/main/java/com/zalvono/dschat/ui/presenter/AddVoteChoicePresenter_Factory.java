/*
 * Dagger Factory that builds an AddVoteChoicePresenter. get() takes an AccountManager from its
 * Provider, calls the constructor, then runs the members injector on the new instance, so each
 * get() returns a fresh presenter. create() wraps the constructor. newAddVoteChoicePresenter
 * builds a presenter without member injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AddVoteChoicePresenter_Factory implements Factory<AddVoteChoicePresenter> {
  private final MembersInjector<AddVoteChoicePresenter> addVoteChoicePresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public AddVoteChoicePresenter_Factory(
      MembersInjector<AddVoteChoicePresenter> addVoteChoicePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks run only when assertions are enabled. Otherwise a null
    // accountManagerProvider is stored and fails with a NullPointerException at the first get().
    assert addVoteChoicePresenterMembersInjector != null;
    this.addVoteChoicePresenterMembersInjector = addVoteChoicePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AddVoteChoicePresenter get() {
    return MembersInjectors.injectMembers(
        addVoteChoicePresenterMembersInjector,
        new AddVoteChoicePresenter(accountManagerProvider.get()));
  }

  public static Factory<AddVoteChoicePresenter> create(
      MembersInjector<AddVoteChoicePresenter> addVoteChoicePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new AddVoteChoicePresenter_Factory(addVoteChoicePresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Builds the presenter directly and skips the members injector, so only constructor injection
   * applies.
   */
  public static AddVoteChoicePresenter newAddVoteChoicePresenter(AccountManager accountManager) {
    return new AddVoteChoicePresenter(accountManager);
  }
}
