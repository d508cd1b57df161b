/*
 * Implements Dagger's Factory for UrlPresenter. Each get() reads the current AccountManager from
 * its provider and constructs a new presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UrlPresenter_Factory implements Factory<UrlPresenter> {
  private final Provider<AccountManager> accountManagerProvider;

  public UrlPresenter_Factory(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public UrlPresenter get() {
    return provideInstance(accountManagerProvider);
  }

  public static UrlPresenter provideInstance(
      Provider<AccountManager> accountManagerProvider) {
    return new UrlPresenter(accountManagerProvider.get());
  }

  public static UrlPresenter_Factory create(
      Provider<AccountManager> accountManagerProvider) {
    return new UrlPresenter_Factory(accountManagerProvider);
  }

  /**
   * Builds a presenter from a ready AccountManager, without a provider.
   */
  public static UrlPresenter newUrlPresenter(AccountManager accountManager) {
    return new UrlPresenter(accountManager);
  }
}
