/*
 * Dagger factory for FileAdapter: the constructor receives only the fragment, and provideInstance
 * then sets mAccountManager and mCommonViewBinder through FileAdapter_MembersInjector. Each get()
 * builds a new adapter with fresh provider values.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileAdapter_Factory implements Factory<FileAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public FileAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public FileAdapter get() {
    return provideInstance(fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  public static FileAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // Field injection follows construction, so both fields are still null inside the FileAdapter
    // constructor.
    FileAdapter instance = new FileAdapter(fragmentProvider.get());
    FileAdapter_MembersInjector
        .injectMAccountManager(instance, mAccountManagerProvider.get());
    FileAdapter_MembersInjector
        .injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static FileAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new FileAdapter_Factory(
        fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  /**
   * Builds an adapter without field injection; its mAccountManager and mCommonViewBinder stay null
   * until set by other means, and onBindViewHolder depends on mCommonViewBinder.
   */
  public static FileAdapter newFileAdapter(Fragment fragment) {
    return new FileAdapter(fragment);
  }
}
