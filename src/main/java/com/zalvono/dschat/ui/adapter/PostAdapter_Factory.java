/*
 * Builds PostAdapter instances for Dagger: each get() constructs a new adapter with the fragment
 * from its provider, then fills mApiManager and mCommonViewBinder through the static setters of
 * PostAdapter_MembersInjector. The three providers are stored and queried again on every call, so
 * whether dependencies are shared is decided by those providers.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.ApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostAdapter_Factory implements Factory<PostAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;
  public PostAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mApiManagerProvider = mApiManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public PostAdapter get() {
    return provideInstance(
        fragmentProvider, mApiManagerProvider, mCommonViewBinderProvider);
  }

  /**
   * Constructor first, then the two field setters, in that order; the adapter is only fully usable
   * after both setters have run.
   */
  public static PostAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    PostAdapter instance = new PostAdapter(fragmentProvider.get());
    PostAdapter_MembersInjector.injectMApiManager(instance, mApiManagerProvider.get());
    PostAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static PostAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new PostAdapter_Factory(
        fragmentProvider, mApiManagerProvider, mCommonViewBinderProvider);
  }

  /**
   * Returns an adapter with both injected fields still null; the caller must inject them before
   * binding any view.
   */
  public static PostAdapter newPostAdapter(Fragment fragment) {
    return new PostAdapter(fragment);
  }
}
