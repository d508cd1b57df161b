/*
 * Fills a ChannelAdapter's AccountManager and CommonViewBinder fields through Dagger, keeping one
 * provider per field. injectMembers rejects a null adapter and then asks each provider in turn,
 * account manager first. The static helpers set one field at a time from a value the caller
 * supplies, without going through a provider.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelAdapter_MembersInjector implements MembersInjector<ChannelAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public ChannelAdapter_MembersInjector(Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // These asserts act only when Java assertions are enabled.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<ChannelAdapter> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new ChannelAdapter_MembersInjector(mAccountManagerProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(ChannelAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If this provider throws, the binder field below is never assigned.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  /**
   * No null check on instance, so a null adapter throws NullPointerException on the assignment.
   */
  public static void injectMAccountManager(ChannelAdapter instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMCommonViewBinder(ChannelAdapter instance,
      CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
