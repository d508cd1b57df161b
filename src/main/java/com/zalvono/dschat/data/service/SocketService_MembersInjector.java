/*
 * Sets SocketService's AccountManager field from a Dagger provider. It uses the same pattern as
 * the push service injector. injectMembers pulls a value from the provider on every call, and the
 * static method assigns the field directly.
 */
package com.zalvono.dschat.data.service;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocketService_MembersInjector implements MembersInjector<SocketService> {
  private final Provider<AccountManager> mAccountManagerProvider;

  public SocketService_MembersInjector(Provider<AccountManager> mAccountManagerProvider) {
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<SocketService> create(
      Provider<AccountManager> mAccountManagerProvider) {
    return new SocketService_MembersInjector(mAccountManagerProvider);
  }

  @Override
  public void injectMembers(SocketService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether this returns a shared or a new AccountManager depends on the provider's scope.
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  public static void injectMAccountManager(
      SocketService instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
