/*
 * Creates PostPresenter instances for dependency injection, taking an AccountManager from the
 * given Provider. get() and provideInstance ask the provider again and build a new presenter on
 * every call. newPostPresenter builds one from an AccountManager already in hand, and create wraps
 * a Provider in a new factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostPresenter_Factory implements Factory<PostPresenter> {
  private final Provider<AccountManager> accountManagerProvider;

  public PostPresenter_Factory(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public PostPresenter get() {
    return provideInstance(accountManagerProvider);
  }

  public static PostPresenter provideInstance(
      Provider<AccountManager> accountManagerProvider) {
    return new PostPresenter(accountManagerProvider.get());
  }

  public static PostPresenter_Factory create(
      Provider<AccountManager> accountManagerProvider) {
    return new PostPresenter_Factory(accountManagerProvider);
  }

  public static PostPresenter newPostPresenter(AccountManager accountManager) {
    return new PostPresenter(accountManager);
  }
}
