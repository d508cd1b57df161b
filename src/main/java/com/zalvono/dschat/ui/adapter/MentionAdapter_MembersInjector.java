/*
 * Supplies a MentionAdapter with its AccountManager and CommonViewBinder for Dagger. create builds
 * an injector that holds one provider for each dependency, and injectMembers takes a value from
 * each provider and writes it into the adapter's fields. The two static inject methods set a
 * single field from a value the caller already holds.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MentionAdapter_MembersInjector implements MembersInjector<MentionAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public MentionAdapter_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // Java asserts run only when enabled, so without them a null provider is accepted here and
    // fails later inside injectMembers.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<MentionAdapter> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new MentionAdapter_MembersInjector(mAccountManagerProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(MentionAdapter instance) {
    // A null instance is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether get returns a shared or a new object depends on how the provider was bound.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMAccountManager(
      MentionAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMCommonViewBinder(
      MentionAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
