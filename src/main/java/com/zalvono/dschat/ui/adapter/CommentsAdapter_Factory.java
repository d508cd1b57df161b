/*
 * Builds CommentsAdapter instances for Dagger. Each get() call draws one value from every provider
 * and passes the Fragment to the constructor. It then sets the four remaining dependencies on the
 * new object through CommentsAdapter_MembersInjector. The static create method wraps a set of
 * providers into a reusable factory, while provideInstance performs the same construction without
 * a factory object. Providers are held rather than their values, so each request may yield fresh
 * dependencies, depending on each provider's scope.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentsAdapter_Factory
    implements Factory<CommentsAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public CommentsAdapter_Factory(Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mApiManagerProvider = mApiManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  @Override
  public CommentsAdapter get() {  
    // Delegates to provideInstance so factory-based and static construction share one sequence of
    // steps; nothing is cached, so each call returns a new adapter.
    return provideInstance(fragmentProvider, mApiManagerProvider, mCommonViewBinderProvider, mPreferencesHelperProvider, mAccountManagerProvider);
  }

  public static CommentsAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {  
    // The constructor receives only the Fragment; the other four dependencies are field-injected
    // afterwards, so they are still unset while the constructor runs.
    CommentsAdapter instance = new CommentsAdapter(fragmentProvider.get());
    CommentsAdapter_MembersInjector.injectMApiManager(instance, mApiManagerProvider.get());
    CommentsAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    CommentsAdapter_MembersInjector.injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    CommentsAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    return instance;
  }

  public static CommentsAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {  
    return new CommentsAdapter_Factory(fragmentProvider, mApiManagerProvider, mCommonViewBinderProvider, mPreferencesHelperProvider, mAccountManagerProvider);
  }

  /**
   * Creates an adapter with only its Fragment; none of the four injected fields are set, so the
   * caller must supply them before the adapter uses them.
   */
  public static CommentsAdapter newCommentsAdapter(Fragment fragment) {  
    return new CommentsAdapter(fragment);
  }
}
