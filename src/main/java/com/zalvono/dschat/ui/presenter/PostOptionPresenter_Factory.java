/*
 * Supplies PostOptionPresenter instances: get() builds one from the provider's AccountManager and
 * then applies the members injector, while newPostOptionPresenter() calls the package-private
 * constructor directly and skips member injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PostOptionPresenter_Factory implements Factory<PostOptionPresenter> {
  private final MembersInjector<PostOptionPresenter> postOptionPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public PostOptionPresenter_Factory(
      MembersInjector<PostOptionPresenter> postOptionPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These checks take effect only when Java assertions are enabled.
    assert postOptionPresenterMembersInjector != null;
    this.postOptionPresenterMembersInjector = postOptionPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public PostOptionPresenter get() {
    // Each call makes a new presenter and fetches a new AccountManager from the provider; nothing
    // is cached between calls.
    return MembersInjectors.injectMembers(
        postOptionPresenterMembersInjector, new PostOptionPresenter(accountManagerProvider.get()));
  }

  public static Factory<PostOptionPresenter> create(
      MembersInjector<PostOptionPresenter> postOptionPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new PostOptionPresenter_Factory(
        postOptionPresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Gives code outside the package a way to reach the package-private constructor; the result has
   * not been through the members injector.
   */
  public static PostOptionPresenter newPostOptionPresenter(AccountManager accountManager) {
    return new PostOptionPresenter(accountManager);
  }
}
