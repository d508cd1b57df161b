/*
 * Creates PromoteChannelPresenter objects. get() fetches an AccountManager from its provider,
 * builds the presenter with it, runs the members injector on that instance and returns it, so
 * every call produces a separate presenter. The static create method just forwards to the
 * constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PromoteChannelPresenter_Factory implements Factory<PromoteChannelPresenter> {
  private final MembersInjector<PromoteChannelPresenter> promoteChannelPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public PromoteChannelPresenter_Factory(
      MembersInjector<PromoteChannelPresenter> promoteChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These checks apply only when assertions are enabled; otherwise a null surfaces on the first
    // get().
    assert promoteChannelPresenterMembersInjector != null;
    this.promoteChannelPresenterMembersInjector = promoteChannelPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public PromoteChannelPresenter get() {
    // Member injection runs after construction, on the same instance that is returned.
    return MembersInjectors.injectMembers(
        promoteChannelPresenterMembersInjector,
        new PromoteChannelPresenter(accountManagerProvider.get()));
  }

  public static Factory<PromoteChannelPresenter> create(
      MembersInjector<PromoteChannelPresenter> promoteChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new PromoteChannelPresenter_Factory(
        promoteChannelPresenterMembersInjector, accountManagerProvider);
  }
}
