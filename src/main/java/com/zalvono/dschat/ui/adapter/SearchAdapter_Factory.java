/*
 * Builds SearchAdapter instances for a dagger component from three providers. get and
 * provideInstance call the constructor with the fragment, then set the two @Inject fields through
 * SearchAdapter_MembersInjector so the adapter's binding code can use them. newSearchAdapter only
 * calls the constructor and leaves those fields unset. create only wraps the providers in a new
 * factory.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Can be used to construct instances of {@link SearchAdapter}.
 */
public final class SearchAdapter_Factory implements Factory<SearchAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public SearchAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public SearchAdapter get() {
    // Each call asks every provider again and returns a new adapter.
    return provideInstance(fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  public static SearchAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    SearchAdapter instance = new SearchAdapter(fragmentProvider.get());
    // Field injection has to come after construction; the constructor itself only stores the
    // fragment's callbacks.
    SearchAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    SearchAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static SearchAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new SearchAdapter_Factory(
        fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  public static SearchAdapter newSearchAdapter(Fragment fragment) {
    return new SearchAdapter(fragment);
  }
}
