/*
 * Fills the two dependency fields of a SearchAdapter for Dagger. The constructor keeps providers
 * for AccountManager and CommonViewBinder. injectMembers asks each provider for a value on every
 * call and writes it into the adapter. create is the factory entry point, and the static helpers
 * set a single field directly without going through a provider.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchAdapter_MembersInjector implements MembersInjector<SearchAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;
  
  public SearchAdapter_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException once injectMembers calls get on it.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<SearchAdapter> create(Provider<AccountManager> mAccountManagerProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
      return new SearchAdapter_MembersInjector(mAccountManagerProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(SearchAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, so SearchAdapter must not declare them private.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  /**
   * Unlike injectMembers, this helper and the one below do no null check on instance.
   */
  public static void injectMAccountManager(SearchAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMCommonViewBinder(SearchAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
