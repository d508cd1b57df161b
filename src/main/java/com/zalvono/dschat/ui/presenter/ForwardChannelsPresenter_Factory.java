/*
 * Builds ForwardChannelsPresenter instances for Dagger: get() takes an AccountManager from its
 * provider, constructs the presenter with it, and then runs the members injector on the new
 * object. Apart from the three injected references the factory holds no state.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ForwardChannelsPresenter_Factory
    implements Factory<ForwardChannelsPresenter> {
  private final MembersInjector<ForwardChannelsPresenter>
      forwardChannelsPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public ForwardChannelsPresenter_Factory(
      MembersInjector<ForwardChannelsPresenter> forwardChannelsPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {  
    assert forwardChannelsPresenterMembersInjector != null;
    this.forwardChannelsPresenterMembersInjector = forwardChannelsPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ForwardChannelsPresenter get() {  
    // Each call yields a new presenter, so callers get no sharing unless a scoped provider wraps
    // this factory.
    return MembersInjectors.injectMembers(
        forwardChannelsPresenterMembersInjector,
        new ForwardChannelsPresenter(accountManagerProvider.get()));
  }

  /**
   * Static entry point that returns the factory typed as Factory, so callers depend only on the
   * interface.
   */
  public static Factory<ForwardChannelsPresenter> create(
      MembersInjector<ForwardChannelsPresenter> forwardChannelsPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {  
    return new ForwardChannelsPresenter_Factory(
        forwardChannelsPresenterMembersInjector, accountManagerProvider);
  }
}
