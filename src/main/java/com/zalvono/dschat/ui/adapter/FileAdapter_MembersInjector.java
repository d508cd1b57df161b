/*
 * Sets an adapter's mAccountManager and mCommonViewBinder from two providers. create builds the
 * injector once; each injectMembers call then pulls a value from each provider, while the static
 * inject methods set a single field directly with no provider involved.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileAdapter_MembersInjector implements MembersInjector<FileAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public FileAdapter_MembersInjector(Provider<AccountManager> mAccountManagerProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    // Asserts only run when assertions are enabled; otherwise a null provider is stored and fails
    // later, at get.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<FileAdapter> create(Provider<AccountManager> mAccountManagerProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    return new FileAdapter_MembersInjector(mAccountManagerProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(FileAdapter instance) {  
    // Rejects a null adapter before any field is set, with a message naming the cause.
    if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMAccountManager(FileAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMCommonViewBinder(FileAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
