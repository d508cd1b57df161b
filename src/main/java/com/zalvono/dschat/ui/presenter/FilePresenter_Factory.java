/*
 * Builds FilePresenter instances for dependency injection. get() pulls an AccountManager from the
 * stored provider and constructs a new presenter on every call, with no caching. The static
 * helpers build a factory from a provider, or a presenter directly from a provider or an
 * AccountManager.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilePresenter_Factory implements Factory<FilePresenter> {
  private final Provider<AccountManager> accountManagerProvider;

  public FilePresenter_Factory(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public FilePresenter get() {
    return provideInstance(accountManagerProvider);
  }

  public static FilePresenter provideInstance(Provider<AccountManager> accountManagerProvider) {
    return new FilePresenter(accountManagerProvider.get());
  }

  public static FilePresenter_Factory create(Provider<AccountManager> accountManagerProvider) {
    return new FilePresenter_Factory(accountManagerProvider);
  }

  public static FilePresenter newFilePresenter(AccountManager accountManager) {
    return new FilePresenter(accountManager);
  }
}
